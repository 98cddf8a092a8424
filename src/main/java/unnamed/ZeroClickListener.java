/*
 * Routes a tap on the keypad's 0 key to the activity's static pressKey with the digit 0.
 */
package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;

/**
 * The keypad's 0 key types 0.
 */
public class ZeroClickListener implements View.OnClickListener {

	private final TemplateContactsViewActivity activity;

	public ZeroClickListener(final TemplateContactsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// Gives the virtual-key haptic tick before the digit is handed on.
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		TemplateContactsViewActivity.pressKey(activity, "0");
	}
}
