/*
 * Refreshes the compose screen's character count and send-button state after every edit to the
 * message text. It reads the recipients from the activity each time, so the button reflects both
 * the text and the recipients as they stand after the edit.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;

/**
 * Keeps the compose screen's count (characters typed of the most allowed) and its send button in
 * step with the message: send needs a recipient and text.
 */
public class MessageTextWatcher implements TextWatcher {

	private final TemplateSMSComposeActivity activity;

	public MessageTextWatcher(final TemplateSMSComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// With 12 characters typed and a maxLength of 160, the count reads "12/160".
		TemplateSMSComposeActivity.getSmsCount(activity).setText(s.length() + "/" + activity.maxLength);
		// Send is enabled only when the text is non-empty and at least one recipient is set;
		// clearing the text disables it again.
		TemplateSMSComposeActivity.getSendButton(activity).setEnabled(s.length() > 0
				&& !TemplateSMSComposeActivity.getRecipients(activity).isEmpty());
	}
}
