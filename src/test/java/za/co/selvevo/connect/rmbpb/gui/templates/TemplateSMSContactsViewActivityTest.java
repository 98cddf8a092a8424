package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.IntentFactory;
import za.co.selvevo.connect.itt.util.ActionType;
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
		rows = ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
	}

	/** Waits until the search worker's rows are shown. */
	private void awaitCount(final int count) throws InterruptedException {
		for (int i = 0; i < 100 && rows.getCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, rows.getCount());
	}

	private boolean broadcast(final EventType type) {
		shadowOf(Looper.getMainLooper()).idle();
		for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
			if (type.eventName.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aTappedContactIsSubmittedWithAllItsNumbers() throws Exception {
		assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.switcher)).getDisplayedChild());
		assertEquals(2, rows.getCount());
		final android.view.View ann = rows.getView(0, null, (ListView) activity.findViewById(R.id.list));
		assertEquals("Ann Smith", ((TextView) ann.findViewById(R.id.lefttop)).getText().toString());
		assertEquals("0117778888", ((TextView) ann.findViewById(R.id.leftbottom)).getText().toString());

		ann.performClick();

		final List<String> forms = new ArrayList<String>();
		for (int i = 0; i < 100 && forms.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
				if (ActionType.getAction(ActionType.CM_SUBMIT).equals(intent.getAction()) && "sms.pick".equals(intent.getStringExtra("type"))) {
					for (final Parcelable form : intent.getParcelableArrayExtra("form")) {
						forms.add(form.toString());
					}
				}
			}
		}
		assertEquals(2, forms.size());
		assertEquals("key:mobile value:082 111 2222", forms.get(0));
		assertEquals("key:work value:0117778888", forms.get(1));
	}

	@Test
	public void theSearchNarrowsByKeypadDigitsAndTellsWhetherAnyMatch() throws Exception {
		final EditText search = (EditText) activity.findViewById(R.id.search);

		search.setText("0833");
		awaitCount(1);
		assertEquals("Bob Jones", ((TextView) rows.getView(0, null, null).findViewById(R.id.lefttop)).getText().toString());
		assertTrue(broadcast(EventType.CT_FOUND_MATCH));

		search.setText("w");
		awaitCount(0);
		assertTrue(broadcast(EventType.CT_NO_MATCH));
	}
}
