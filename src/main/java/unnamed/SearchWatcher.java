package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * Filters a list screen's rows by the text of its search field.
 */
public class SearchWatcher implements TextWatcher {

	private final TemplateListViewActivity activity;

	public SearchWatcher(final TemplateListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		activity.search(s.toString());
	}
}
