package za.co.selvevo.connect.itt.gui.templates;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import za.co.selvevo.connect.itt.util.Strings;

/**
 * Updates the count label, the send button and the typing state as the conversation message
 * changes.
 */
final class ConversationTextWatcher implements TextWatcher {
    final TemplateSMSConversationViewActivity activity;

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    ConversationTextWatcher(TemplateSMSConversationViewActivity tscvs) {
        activity = tscvs;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (this.activity.messageInput != null) {
            if (TextUtils.isEmpty(this.activity.messageInput.getText())) {
                this.activity.sendButton.setEnabled(false);
                // 4 is View.INVISIBLE, so the label keeps its space and the layout does not shift.
                this.activity.charCountView.setVisibility(4);
                // Clearing the text reports STOPTYPING, but only when typing notifications are on.
                if (this.activity.typingEnabled) {
                    TemplateSMSConversationViewActivity.sendTypingState(this.activity, TypingState.STOPTYPING);
                    return;
                }
                return;
            }
            int count = Strings.countCharacters(this.activity.messageInput.getText().toString().toCharArray());
            TextView textView = this.activity.charCountView;
            StringBuilder stringBuilder = new StringBuilder();
            // The 160 is fixed text, independent of activity.maxLength. For example, 42 counted
            // characters shows 42/160.
            stringBuilder.append(count).append("/").append(160);
            textView.setText(stringBuilder.toString());
            this.activity.charCountView.setVisibility(0);
            this.activity.sendButton.setEnabled(count > 0);
            // TYPING is sent on every change that leaves text, not only the first.
            if (count > 0 && this.activity.typingEnabled) {
                TemplateSMSConversationViewActivity.sendTypingState(this.activity, TypingState.TYPING);
            }
        }
    }
}
