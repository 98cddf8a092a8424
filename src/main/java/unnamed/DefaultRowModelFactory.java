/*
 * Each call builds a new plain RowAdapter from the row model held under the key, passing the
 * template and request flag through unchanged.
 */
package unnamed;

import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * The rows of a plain list: a row per record, showing the fields the row model names.
 */
public class DefaultRowModelFactory implements RowModelFactory {

	@Override
	public RowAdapter createAdapter(final TemplateListViewActivity activity, final Map<String, Template.TemplateElement> models,
			final Template template, final String key, final boolean request) {
		return new RowAdapter(activity, models.get(key), template, request);
	}
}
