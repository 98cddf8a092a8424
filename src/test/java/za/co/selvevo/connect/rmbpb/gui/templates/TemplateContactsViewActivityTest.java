/*
 * Checks the contacts screen against the fixed phone book from PhoneContacts. The setup registers
 * that provider, opens the screen from a template, and waits for its rows. The tests then type
 * digits, tap rows and chevrons, and use the hidden-keypad redial. Submits are read back from the
 * application's broadcasts, which arrive asynchronously, so both helpers poll the main looper with
 * short sleeps. Each wait ends after about two seconds.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.IntentFactory;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;

@RunWith(RobolectricTestRunner.class)
public class TemplateContactsViewActivityTest {

	/**
	 * The default and call actions both name contact.call. Rows show the name on top and the
	 * number underneath.
	 */
	static final String CONTACTS = "<ui id='contacts' template='ui.templates.contacts.view'>"
			+ "<defaultaction uiid='contact.call'/><optionsaction uiid='contact.options'/><callaction uiid='contact.call'/>"
			+ "<savecontactaction uiid='contact.save'/><rowmodelmap lefttop='name' leftbottom='number'/></ui>";

	private FNBZone zone;

	private TemplateContactsViewActivity activity;

	private ListAdapter rows;

	@Before
	public void setUp() throws Exception {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		// Registers the fixed provider under the contacts authority, so the activity's phone
		// queries read the three rows in PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse(CONTACTS));
		// Confirms that IntentFactory maps this template to the contacts activity before the test
		// builds that activity directly.
		assertEquals(TemplateContactsViewActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(TemplateContactsViewActivity.class, intent).setup().get();
		// The list wraps its adapter to add headers. Unwrapping it makes the row count and the row
		// positions exclude header views.
		rows = ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
		// Three phone rows are expected to give two list rows: Ann at position 0 and Bob at 1.
		awaitCount(2);
	}

	private void awaitCount(final int count) throws InterruptedException {
		// Polls up to 100 times at 20 ms. The final assert then reports the real count if it never
		// settled.
		for (int i = 0; i < 100 && rows.getCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, rows.getCount());
	}

	/** The forms of the submit of the type, once the SubmitTask's background part has sent it. */
	private List<String> submitted(final String type) throws InterruptedException {
		// Starts empty and stops polling at the first scan that finds a matching submit. The scan
		// covers every broadcast, so several matches append to one list. The list holds the parent
		// id first, then each form's text. It stays empty if nothing arrived within about two
		// seconds.
		final List<String> forms = new ArrayList<String>();
		for (int i = 0; i < 100 && forms.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
				if (ActionType.getAction(ActionType.CM_SUBMIT).equals(intent.getAction()) && type.equals(intent.getStringExtra("type"))) {
					forms.add(((Parent) intent.getParcelableExtra("parent")).id);
					for (final Parcelable form : intent.getParcelableArrayExtra("form")) {
						forms.add(form.toString());
					}
				}
			}
		}
		return forms;
	}

	@Test
	public void typedDigitsBeepNarrowTheContactsAndOfferToSaveANumberNoneHas() throws Exception {
		final View save = activity.findViewById(R.id.contact_save);
		// With no digits typed there is nothing to save.
		assertEquals(View.GONE, save.getVisibility());

		activity.findViewById(R.id.D0).performClick();
		activity.findViewById(R.id.D8).performClick();
		activity.findViewById(R.id.D3).performClick();
		// After "083", neither of Ann's numbers (082 111 2222 and 0117778888) matches, and only
		// Bob's 0833334444 does, so one row remains.
		awaitCount(1);
		assertEquals("083", ((TextView) activity.findViewById(R.id.contact_search)).getText().toString());
		assertEquals("Bob Jones", ((TextView) rows.getView(0, null, null).findViewById(R.id.lefttop)).getText().toString());
		// Each key plays its DTMF tone, so the last tone played is that of the last key, 3.
		assertEquals(ToneGenerator.TONE_DTMF_3, ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type());
		// A typed number that some contact still has is not offered for saving.
		assertEquals(View.GONE, save.getVisibility());

		activity.findViewById(R.id.D9).performClick();
		// "0839" matches no number, so the list empties. The save control appears only then.
		awaitCount(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, save.getVisibility());
	}

	@Test
	public void aContactsChevronOpensItsOptions() throws Exception {
		// Row 1 is Bob. His chevron sends contact.options with his contact id as parent and his
		// mobile number as the form.
		rows.getView(1, null, null).findViewById(R.id.chevroncontainer).performClick();

		final List<String> forms = submitted("contact.options");
		assertEquals(2, forms.size());
		assertEquals("2", forms.get(0));
		// A form prints as its key and value. The key here is the number type, mobile.
		assertEquals("key:mobile value:0833334444", forms.get(1));
	}

	@Test
	public void inExpertModeAnEmptyDialRedialsTheLastNumberWhenTheKeypadIsHidden() throws Exception {
		rows.getView(1, null, null).performClick();
		// For a call, the parent id is the dialled number itself. This call becomes the last
		// number dialled.
		assertEquals("0833334444", submitted("contact.call").get(0));
		// Clears the first call's broadcast so that the next wait can only see the redial.
		shadowOf(zone).clearBroadcastIntents();
		activity.findViewById(R.id.keypad).performClick();
		// The static flag is set only around the dial tap and reset in finally, so a failure
		// cannot leave expert mode on for later tests.
		FNBZone.expertMode = true;
		try {
			activity.findViewById(R.id.dialer).performClick();
		} finally {
			FNBZone.expertMode = false;
		}

		// With an empty search in expert mode, the dial button first fills the search with the
		// last number dialled.
		assertEquals("0833334444", ((TextView) activity.findViewById(R.id.contact_search)).getText().toString());
		final List<String> forms = submitted("contact.call");
		// The list holds the parent id followed by the single mobile form.
		assertEquals(2, forms.size());
		assertEquals("key:mobile value:0833334444", forms.get(1));
	}

	@Test
	public void aContactsScreenWithoutATemplateResumes() {
		// Built with no intent and no template, the screen must still get through create, start
		// and resume without throwing.
		Robolectric.buildActivity(TemplateContactsViewActivity.class).setup();
	}
}
