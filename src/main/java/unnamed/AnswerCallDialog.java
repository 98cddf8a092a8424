/*
 * A two-button alert that records which button closed it; AnswerDismissListener reads the choice
 * once the dialog is gone.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Asks how to make the call when a call over data can be made: over data, or as a phone call.
 */
public class AnswerCallDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * The button the user closed the dialog with (BUTTON_POSITIVE: over data, BUTTON_NEGATIVE:
	 * phone call), 0 when cancelled.
	 */
	int choice;

	public AnswerCallDialog(final TemplateCallViewActivity activity) {
		super(activity);
		setMessage("Make this call over your data connection, or as a phone call?");
		setButton(BUTTON_POSITIVE, "Data call", this);
		setButton(BUTTON_NEGATIVE, "Phone call", this);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Only records the button, which is a negative constant, so a cancel leaves 0; the alert
		// dismisses itself after a press.
		choice = which;
	}
}
