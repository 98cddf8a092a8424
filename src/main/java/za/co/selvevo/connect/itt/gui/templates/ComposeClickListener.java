package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

/**
 * Send button action, which delegates to the activity's static sendMessage.
 */
final class ComposeClickListener implements View.OnClickListener {
    final TemplateSMSComposeActivity activity;

    ComposeClickListener(TemplateSMSComposeActivity tscs) {
        activity = tscs;
    }

    @Override
    public final void onClick(View v) {
        TemplateSMSComposeActivity.sendMessage(activity);
    }
}
