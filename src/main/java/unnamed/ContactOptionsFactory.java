/*
 * Builds a RowAdapter for contact options whose rows copy their ID tag into the PARENT tag as each
 * view is bound.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * The rows of a contact's options: list rows that carry their record's key as the PARENT tag, which
 * TemplateContactOptionsActivity navigates with.
 */
public class ContactOptionsFactory implements RowModelFactory {

	@Override
	public RowAdapter createAdapter(final TemplateListViewActivity activity, final Map<String, Template.TemplateElement> models,
			final Template template, final String key, final boolean request) {
		// models.get(key) is null when no model has that tag, and the adapter then gets no row
		// model.
		return new RowAdapter(activity, models.get(key), template, request) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				// Runs after super.getView has tagged the view, so ID is already set when it is
				// copied.
				view.setTag(R.string.PARENT, view.getTag(R.string.ID));
				return view;
			}
		};
	}
}
