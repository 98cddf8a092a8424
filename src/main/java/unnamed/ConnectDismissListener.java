/*
 * Acts on the connect dialog's choice after it closes: it dials out as a phone call or finishes
 * the call screen.
 */
package unnamed;

import android.content.DialogInterface;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Makes the phone call the user asked for in the {@link CallConnectDialog}; otherwise the call
 * screen closes.
 */
public class ConnectDismissListener implements DialogInterface.OnDismissListener {

	private final TemplateCallViewActivity activity;

	private final CallConnectDialog dialog;

	private final String number;

	public ConnectDismissListener(final TemplateCallViewActivity activity, final CallConnectDialog dialog, final String number) {
		this.activity = activity;
		this.dialog = dialog;
		this.number = number;
	}

	@Override
	public void onDismiss(final DialogInterface unused) {
		// Only BUTTON_POSITIVE dials; Cancel, back and touches outside all leave another value and
		// close the screen.
		if (dialog.choice == DialogInterface.BUTTON_POSITIVE) {
			TemplateCallViewActivity.dialOutNumber(activity, number);
		} else {
			activity.finish();
		}
	}
}
