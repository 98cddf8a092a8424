/*
 * Forwards an adapter's change notifications to whichever of three list screens it was built for,
 * so that screen refreshes its results or empty-state view.
 */
package unnamed;

import android.database.DataSetObserver;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSContactsViewActivity;

/**
 * Puts a list screen in the state its rows call for (list, nodata panel) whenever they change: the
 * list screen, the contacts screen or the SMS contacts screen.
 */
public class AdapterObserver extends DataSetObserver {

	/**
	 * Each constructor sets exactly one of the three screen fields; the other two stay null.
	 */
	private final TemplateListViewActivity activity;

	private final TemplateContactsViewActivity contacts;

	private final TemplateSMSContactsViewActivity smsContacts;

	public AdapterObserver(final TemplateListViewActivity activity) {
		this.activity = activity;
		contacts = null;
		smsContacts = null;
	}

	public AdapterObserver(final TemplateContactsViewActivity activity) {
		this.activity = null;
		contacts = activity;
		smsContacts = null;
	}

	public AdapterObserver(final TemplateSMSContactsViewActivity activity) {
		this.activity = null;
		contacts = null;
		smsContacts = activity;
	}

	@Override
	public void onChanged() {
		// Checked in order; when neither the list nor the contacts screen is set, the SMS contacts
		// screen is the one given.
		if (activity != null) {
			activity.updateResultsView();
		} else if (contacts != null) {
			TemplateContactsViewActivity.refreshResults(contacts);
		} else {
			TemplateSMSContactsViewActivity.notifyFilled(smsContacts);
		}
	}
}
