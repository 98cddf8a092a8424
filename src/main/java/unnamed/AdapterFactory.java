package unnamed;

import android.app.Activity;
import android.widget.ListAdapter;

import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;

/**
 * Makes the contact list's adapter from the template and its row models.
 */
public interface AdapterFactory {

	/**
	 * @param models   The row models by tag (RowModelBuilder.build).
	 * @param modelKey The tag of the row model the rows show.
	 */
	ListAdapter createAdapter(Activity activity, Map<String, Template.TemplateElement> models, Template template, String modelKey,
			boolean request);
}
