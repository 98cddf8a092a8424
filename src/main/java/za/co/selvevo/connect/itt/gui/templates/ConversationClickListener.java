/*
 * A click handler that passes every click to the conversation activity's static sendMessage,
 * together with the activity it was built with.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class ConversationClickListener implements View.OnClickListener {
    final TemplateSMSConversationViewActivity activity;

    ConversationClickListener(TemplateSMSConversationViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        TemplateSMSConversationViewActivity.sendMessage(activity);
    }
}
