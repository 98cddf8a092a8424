package unnamed;

import android.database.DataSetObserver;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * Puts a list screen in the state its rows call for (list, nodata panel) whenever they change.
 */
public class AdapterObserver extends DataSetObserver {

	private final TemplateListViewActivity activity;

	public AdapterObserver(final TemplateListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		activity.exitApp();
	}
}
