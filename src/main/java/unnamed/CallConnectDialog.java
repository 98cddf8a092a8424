/*
 * A two-button alert offering a phone call; ConnectDismissListener reads the recorded choice once
 * it closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Offers a phone call when the call can't be made over data (no data connection, or no VoIP
 * account).
 */
public class CallConnectDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * The button the user closed the dialog with (BUTTON_POSITIVE: phone call), 0 when cancelled.
	 */
	int choice;

	public CallConnectDialog(final TemplateCallViewActivity activity) {
		super(activity);
		setMessage("This call can't be made over data now. Make it as a phone call?");
		setButton(BUTTON_POSITIVE, "Phone call", this);
		setButton(BUTTON_NEGATIVE, "Cancel", this);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Only records the button; BUTTON_NEGATIVE and a cancel, which leaves 0, both count as no
		// call.
		choice = which;
	}
}
