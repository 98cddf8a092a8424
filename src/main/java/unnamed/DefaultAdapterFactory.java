/*
 * Each call builds a new ContactsAdapter from the row model that the map holds under modelKey,
 * together with the template and the activity.
 */
package unnamed;

import android.app.Activity;
import android.widget.ListAdapter;

import java.util.Map;

import za.co.selvevo.connect.rmbpb.entity.Template;

/**
 * Lists the phone's contacts (ContactsAdapter). The phone's contacts need no request to the
 * server, so the request flag is not read.
 */
public class DefaultAdapterFactory implements AdapterFactory {

	@Override
	public ListAdapter createAdapter(final Activity activity, final Map<String, Template.TemplateElement> models, final Template template,
			final String modelKey, final boolean request) {
		return new ContactsAdapter(activity, models.get(modelKey), template);
	}
}
