/*
 * Passes long presses on a list screen's rows to that screen.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * Hands a long press on a list screen's row to the screen.
 */
public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final TemplateListViewActivity activity;

	public ItemLongClickListener(final TemplateListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The screen's answer tells the list whether the press was used; true stops a click from
		// following it.
		return TemplateListViewActivity.onLongClick(activity, view);
	}
}
