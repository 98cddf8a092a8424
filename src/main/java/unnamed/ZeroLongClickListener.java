/*
 * Routes a long press on the 0 key to the activity's static pressKey with a plus sign.
 */
package unnamed;

import android.view.View;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;

/**
 * A long press on the keypad's 0 key types +, as on a phone's dial pad.
 */
public class ZeroLongClickListener implements View.OnLongClickListener {

	private final TemplateContactsViewActivity activity;

	public ZeroLongClickListener(final TemplateContactsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(final View v) {
		TemplateContactsViewActivity.pressKey(activity, "+");
		// Returning true consumes the long press, so Android performs no click afterwards and no 0
		// is typed.
		return true;
	}
}
