/*
 * Exercises the SMS compose screen. Picking a contact suggestion adds a recipient bubble and
 * enables send, tapping a bubble twice removes it, and the message field caps its length. COMPOSE
 * is an unclosed ui element, so each test appends either a recipient or just the closing tag.
 * Suggestions come from a PhoneContacts provider registered under the contacts authority.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.IntentFactory;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.gui.widget.WrappingLayout;

@RunWith(RobolectricTestRunner.class)
public class TemplateSMSComposeActivityTest {

	/**
	 * Has no closing tag; callers append further children and then </ui>.
	 */
	static final String COMPOSE = "<ui id='compose' template='ui.templates.sms.compose.view'>"
			+ "<sendaction uiid='sms.send'/><addaction uiid='sms.contacts'/><message text='Hi+there'/>";

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	private TemplateSMSComposeActivity open(final String xml) throws Exception {
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse(xml));
		// Fails early if the template type maps to some other screen, rather than failing later at
		// the activity cast.
		assertEquals(TemplateSMSComposeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TemplateSMSComposeActivity.class, intent).setup().get();
	}

	@Test
	public void aPickedSuggestionFromThePhonesContactsBecomesARecipient() throws Exception {
		// Registers the test contacts provider under the system contacts authority so that queries
		// for suggestions reach it.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		final TemplateSMSComposeActivity activity = open(COMPOSE + "</ui>");
		final AutoCompleteTextView to = (AutoCompleteTextView) activity.findViewById(R.id.sms_contact_add);
		// With no recipients yet, send starts disabled.
		assertFalse(activity.findViewById(R.id.send).isEnabled());

		((android.widget.Filterable) to.getAdapter()).getFilter().filter("bo");
		// Filtering runs off the main thread. The loop polls up to 100 times at 20 ms each, about
		// two seconds, idling the looper so results get published, until a row appears.
		for (int i = 0; i < 100 && to.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, to.getAdapter().getCount());
		// Calls the listener directly with position 0, the single match; the view arguments are
		// null.
		to.getOnItemClickListener().onItemClick(null, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		final WrappingLayout bubbles = (WrappingLayout) activity.findViewById(R.id.sms_contact_list);
		// The newly added bubble is the last child of the layout.
		final TextView bubble = (TextView) bubbles.getChildAt(bubbles.getChildCount() - 1);
		assertEquals("Bob Jones", bubble.getText().toString());
		// The number is stored as a view tag, keyed by a string resource id.
		assertEquals("0833334444", bubble.getTag(R.string.NUMBER));
		assertTrue(activity.findViewById(R.id.send).isEnabled());
	}

	@Test
	public void aBubbleGoesOnItsSecondTap() throws Exception {
		final TemplateSMSComposeActivity activity = open(COMPOSE + "<recipient id='nr.0821112222' display='Ann'/></ui>");
		final WrappingLayout bubbles = (WrappingLayout) activity.findViewById(R.id.sms_contact_list);
		// The recipient bubble sits at index 1, and one other child remains after it is removed.
		final TextView bubble = (TextView) bubbles.getChildAt(1);

		bubble.performClick();
		// The first tap only marks the bubble, appending spaces and an X to its text.
		assertEquals("Ann    X", bubble.getText().toString());
		bubble.performClick();

		// The second tap removes the bubble; with no recipients left, the whole layout is hidden.
		assertEquals(1, bubbles.getChildCount());
		assertEquals(android.view.View.GONE, bubbles.getVisibility());
	}

	@Test
	public void theMessageStopsAtOneSms() throws Exception {
		final TemplateSMSComposeActivity activity = open(COMPOSE + "</ui>");
		final TextView message = (TextView) activity.findViewById(R.id.editText1);

		// Builds 170 'a' characters by replacing the nulls of a fresh array. The field keeps 160
		// of them, and the counter reads 160/160.
		message.setText(new String(new char[170]).replace('\0', 'a'));

		assertEquals(160, message.getText().length());
		assertEquals("160/160", ((TextView) activity.findViewById(R.id.sms_count)).getText().toString());
	}
}
