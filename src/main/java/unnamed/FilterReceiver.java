/*
 * One receiver serves either screen: each constructor sets one field and leaves the other null,
 * and onReceive tests which one is null. For the SMS screen the action is not examined. For the
 * contacts screen, CT_FOUND_MATCH hides the save button and any other action shows it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSContactsViewActivity;

/**
 * What a contact search found (CT_FOUND_MATCH / CT_NO_MATCH): the contacts screen offers to save
 * the typed number when no contact has it and hides the offer when one does; the SMS contacts
 * screen shows its list or its nodata panel again.
 */
public class FilterReceiver extends BroadcastReceiver {

	private final TemplateContactsViewActivity contacts;

	private final TemplateSMSContactsViewActivity smsContacts;

	public FilterReceiver(final TemplateContactsViewActivity activity) {
		contacts = activity;
		smsContacts = null;
	}

	public FilterReceiver(final TemplateSMSContactsViewActivity activity) {
		contacts = null;
		smsContacts = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final boolean match = EventType.CT_FOUND_MATCH.eventName.equals(intent.getAction());
		// contacts is null only when the receiver was built for the SMS screen.
		if (contacts == null) {
			TemplateSMSContactsViewActivity.notifyFilled(smsContacts);
		} else if (match) {
			contacts.hideSaveButton();
		} else {
			contacts.showSaveButton();
		}
	}
}
