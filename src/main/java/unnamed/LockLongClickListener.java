/*
 * Refreshes the login screen's version on a long press of the lock.
 */
package unnamed;

import android.view.View;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLoginViewActivity;

/**
 * A long press on the lock turns expert mode on or off.
 */
public class LockLongClickListener implements View.OnLongClickListener {

	private final TemplateLoginViewActivity activity;

	public LockLongClickListener(final TemplateLoginViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(final View view) {
		TemplateLoginViewActivity.refreshVersion(activity);
		// true marks the press as used, so no click follows it.
		return true;
	}
}
