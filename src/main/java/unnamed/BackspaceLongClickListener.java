/*
 * Clears the contacts screen's typed input on a long press.
 */
package unnamed;

import android.view.View;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;

/**
 * A long press on backspace clears the typed number.
 */
public class BackspaceLongClickListener implements View.OnLongClickListener {

	private final TemplateContactsViewActivity activity;

	public BackspaceLongClickListener(final TemplateContactsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(final View v) {
		TemplateContactsViewActivity.resetInput(activity);
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
