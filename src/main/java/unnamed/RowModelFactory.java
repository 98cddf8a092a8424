package unnamed;

import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * Makes the rows of a list screen.
 */
public interface RowModelFactory {

	/**
	 * @param models  The template's row models (RowModelBuilder), by tag.
	 * @param key     The tag of the row model the rows show.
	 * @param request Whether to ask the server for the list when the DataCache doesn't hold it.
	 */
	RowAdapter createAdapter(TemplateListViewActivity activity, Map<String, Template.TemplateElement> models, Template template,
			String key, boolean request);
}
