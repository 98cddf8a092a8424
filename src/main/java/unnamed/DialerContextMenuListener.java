/*
 * Forwards each long-press menu request to the contacts screen's static populateContextMenu, with
 * the menu, view and info unchanged, so the screen fills the menu.
 */
package unnamed;

import android.view.ContextMenu;
import android.view.View;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;

/**
 * A long press on the dial button lists the numbers dialled last.
 */
public class DialerContextMenuListener implements View.OnCreateContextMenuListener {

	private final TemplateContactsViewActivity activity;

	public DialerContextMenuListener(final TemplateContactsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		TemplateContactsViewActivity.populateContextMenu(activity, menu, v, menuInfo);
	}
}
