/*
 * When the slow-connection dialog closes, this listener places the call to the number it holds.
 */
package unnamed;

import android.content.DialogInterface;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Places the call once the user has read the warning of a slow connection.
 */
public class OfflineDismissListener implements DialogInterface.OnDismissListener {

	private final TemplateCallViewActivity activity;

	private final String number;

	public OfflineDismissListener(final TemplateCallViewActivity activity, final OfflineDialog dialog, final String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onDismiss(final DialogInterface unused) {
		// onDismiss also runs after the user cancels the dialog, so the call is placed either way.
		TemplateCallViewActivity.callNumber(activity, number);
	}
}
