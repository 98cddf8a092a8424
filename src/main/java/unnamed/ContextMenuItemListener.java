/*
 * Each menu item gets its own listener bound to one number. A tap writes that number into the
 * screen's search field and runs the search with the same string, so the field and the results
 * agree.
 */
package unnamed;

import android.view.MenuItem;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;

/**
 * A number picked from the dial button's menu becomes the typed number, and the list is searched
 * for it.
 */
public class ContextMenuItemListener implements MenuItem.OnMenuItemClickListener {

	private final TemplateContactsViewActivity activity;

	private final String number;

	public ContextMenuItemListener(final TemplateContactsViewActivity activity, final String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		TemplateContactsViewActivity.getSearchField(activity).setText(number);
		activity.runSearch(number);
		// True marks the click as handled.
		return true;
	}
}
