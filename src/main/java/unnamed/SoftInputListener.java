/*
 * Reacts to keyboard visibility reports on the compose screen by folding the recipient bubbles.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.WrappingLayout;

/**
 * Told by MeasureSoftInputRelativeLayout whether the keyboard shows. On the compose screen the
 * keyboard folds the recipient bubbles back to their first row, so the message box stays in view.
 */
public class SoftInputListener {

	private final TemplateSMSComposeActivity activity;

	public SoftInputListener(final TemplateSMSComposeActivity activity) {
		this.activity = activity;
	}

	public void onSoftInputVisibilityChanged(final boolean visible) {
		final WrappingLayout bubbles = TemplateSMSComposeActivity.getContactList(activity);
		// Acts only when the keyboard appears and the bubbles exist and are open. Hiding the
		// keyboard never reopens them.
		if (visible && bubbles != null && bubbles.isExpanded()) {
			bubbles.toggleView();
		}
	}
}
