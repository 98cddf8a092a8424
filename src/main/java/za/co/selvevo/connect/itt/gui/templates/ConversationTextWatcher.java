package za.co.selvevo.connect.itt.gui.templates;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

    public ConversationTextWatcher(TemplateSMSConversationViewActivity tscvs) {
        activity = tscvs;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (TemplateSMSConversationViewActivity.getMessageInput(this.activity) != null) {
            if (TextUtils.isEmpty(TemplateSMSConversationViewActivity.getMessageInput(this.activity).getText())) {
                TemplateSMSConversationViewActivity.getSendButton(this.activity).setEnabled(false);
                // 4 is View.INVISIBLE, so the label keeps its space and the layout does not shift.
                TemplateSMSConversationViewActivity.getSmsCountView(this.activity).setVisibility(4);
                return;
            }
            int count = TemplateSMSConversationViewActivity.getMessageInput(this.activity).getText().length();
            TextView textView = TemplateSMSConversationViewActivity.getSmsCountView(this.activity);
            StringBuilder stringBuilder = new StringBuilder();
            // The 160 is fixed text, the most the length filter lets through (maxLength). For example, 42 counted
            // characters shows 42/160.
            stringBuilder.append(count).append("/").append(160);
            textView.setText(stringBuilder.toString());
            TemplateSMSConversationViewActivity.getSmsCountView(this.activity).setVisibility(0);
            TemplateSMSConversationViewActivity.getSendButton(this.activity).setEnabled(count > 0);
        }
    }
}
