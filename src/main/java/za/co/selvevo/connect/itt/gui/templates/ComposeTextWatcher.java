/*
 * Keeps the compose screen's send and add buttons in step with the message text and the recipient
 * list after each edit.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.text.Editable;
import android.text.TextUtils;

import za.co.selvevo.connect.itt.util.SimpleTextWatcher;
import za.co.selvevo.connect.itt.util.Strings;

final class ComposeTextWatcher extends SimpleTextWatcher {
    final TemplateSMSComposeActivity activity;

    ComposeTextWatcher(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (this.activity.messageInput != null) {
            // Empty text disables send and returns early, so the add button keeps whatever state
            // it had.
            if (TextUtils.isEmpty(this.activity.messageInput.getText())) {
                this.activity.sendButton.setEnabled(false);
                return;
            }
            int count = Strings.countCharacters(this.activity.messageInput.getText().toString().toCharArray());
            // Send needs a positive character count and at least one recipient. Add depends only
            // on there being a recipient.
            this.activity.sendButton.setEnabled(count > 0 && this.activity.getRecipients().size() > 0);
            this.activity.addButton.setEnabled(this.activity.getRecipients().size() > 0);
        }
    }
}
