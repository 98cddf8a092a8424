/*
 * A click handler that passes every click to the compose activity's static sendMessage, together
 * with the activity it was built with.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class ComposeClickListener implements View.OnClickListener {
    final TemplateSMSComposeActivity activity;

    ComposeClickListener(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        TemplateSMSComposeActivity.sendMessage(activity);
    }
}
