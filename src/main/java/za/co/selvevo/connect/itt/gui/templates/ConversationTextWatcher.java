package za.co.selvevo.connect.itt.gui.templates;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;

/**
 * Updates the count label, and the send button as the conversation message
 * changes.
 */
public final class ConversationTextWatcher implements TextWatcher {
    final TemplateSMSConversationViewActivity activity;

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public ConversationTextWatcher(TemplateSMSConversationViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (TemplateSMSConversationViewActivity.getMessageInput(this.activity) != null) {
            if (TextUtils.isEmpty(TemplateSMSConversationViewActivity.getMessageInput(this.activity).getText())) {
                TemplateSMSConversationViewActivity.getSendButton(this.activity).setEnabled(false);
                // Invisible, not gone, so the label keeps its space and the layout does not shift.
                TemplateSMSConversationViewActivity.getSmsCountView(this.activity).setVisibility(View.INVISIBLE);
                return;
            }
            int count = TemplateSMSConversationViewActivity.getMessageInput(this.activity).getText().length();
            TextView textView = TemplateSMSConversationViewActivity.getSmsCountView(this.activity);
            StringBuilder stringBuilder = new StringBuilder();
            // The limit shown is maxLength, the most the length filter lets through. For example, 42 counted
            // characters shows 42/160.
            stringBuilder.append(count).append("/").append(this.activity.maxLength);
            textView.setText(stringBuilder.toString());
            TemplateSMSConversationViewActivity.getSmsCountView(this.activity).setVisibility(View.VISIBLE);
            TemplateSMSConversationViewActivity.getSendButton(this.activity).setEnabled(count > 0);
        }
    }
}
