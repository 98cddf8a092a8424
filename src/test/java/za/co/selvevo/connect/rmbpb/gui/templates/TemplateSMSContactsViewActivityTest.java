/*
 * Tests the SMS contact list screen's search: typed text narrows the rows, and the app broadcasts
 * whether anything matched. setUp registers the PhoneContacts provider, starts the activity from a
 * parsed template, and keeps the list's inner adapter. awaitCount polls that adapter because the
 * search runs on a worker. broadcast scans the intents the application has sent for an event name.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.IntentFactory;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;

@RunWith(RobolectricTestRunner.class)
public class TemplateSMSContactsViewActivityTest {

	static final String SMS_CONTACTS = "<ui id='smscontacts' template='ui.templates.sms.contacts.view'>"
			+ "<defaultaction uiid='sms.pick'/><search enabled='true'/><rowmodelmap lefttop='name' leftbottom='number'/></ui>";

	private FNBZone zone;

	private TemplateSMSContactsViewActivity activity;

	private ListAdapter rows;

	@Before
	public void setUp() throws Exception {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse(SMS_CONTACTS));
		assertEquals(TemplateSMSContactsViewActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(TemplateSMSContactsViewActivity.class, intent).setup().get();
		// The ListView has header views, so its adapter is a HeaderViewListAdapter; the wrapped
		// adapter gives row counts without the headers.
		rows = ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
	}

	/** Waits until the search worker's rows are shown. */
	private void awaitCount(final int count) throws InterruptedException {
		// Polls up to 100 times at 20 ms. If the count never settles, the final assert reports the
		// actual count.
		for (int i = 0; i < 100 && rows.getCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, rows.getCount());
	}

	private boolean broadcast(final EventType type) {
		// Idles first so broadcasts posted to the main thread are recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// Scans every broadcast sent so far, so a match broadcast by an earlier search also
		// counts.
		for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
			if (type.eventName.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theSearchNarrowsByKeypadDigitsAndTellsWhetherAnyMatch() throws Exception {
		final EditText search = (EditText) activity.findViewById(R.id.search);

		// The digits 0833 leave exactly one contact row.
		search.setText("0833");
		awaitCount(1);
		assertEquals("Bob Jones", ((TextView) rows.getView(0, null, null).findViewById(R.id.lefttop)).getText().toString());
		assertTrue(broadcast(EventType.CT_FOUND_MATCH));

		// Changing the text to w leaves no rows, which should trigger the no-match event.
		search.setText("w");
		awaitCount(0);
		assertTrue(broadcast(EventType.CT_NO_MATCH));
	}
}
