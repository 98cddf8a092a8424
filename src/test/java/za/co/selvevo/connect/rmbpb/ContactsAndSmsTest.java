/*
 * Robolectric tests of the home screen's contacts tab (3) and SMS tab (4) through AppHost, with
 * PhoneContacts as the contacts provider and a fresh logon for each test. Lists fill in only after
 * data arrives, so rows() runs the app until a list has more children than headers. settle() runs
 * the app through 500 ms of quiet and checks that no layout is pending before text is typed or
 * sent. The checks read the views the app laid out and the entities in the app's cache.
 */
package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.co.selvevo.connect.rmbpb.gui.templates.PhoneContacts;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSContactsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSViewActivity;

/**
 * The contacts and SMS screens against the stand-in server, from the home screen's tabs: a dial
 * gets the call screen, a picked contact the compose screen, and a sent SMS is kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndSmsTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// Must come before AppHost starts the app, so the app's contact queries reach
		// PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		host = new AppHost();
		host.logOn();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** Taps the home screen's tab, then waits for the screen and the rows of its list. */
	private ListView tab(final int index, final Class<? extends Activity> type) throws Exception {
		host.tab(index);
		return rows((ListView) host.await(type).findViewById(R.id.list));
	}

	private ListView rows(final ListView list) throws Exception {
		// Headers count as children, so this waits for one real row; it gives up silently after
		// about 30 s.
		host.until(() -> list.getChildCount() > list.getHeaderViewsCount());
		return list;
	}

	/** Runs the app until it is idle on the screen: no layout is asked for any more. */
	private void settle(final Activity screen) throws Exception {
		host.run(null, 500);
		assertFalse(screen.getWindow().getDecorView().isLayoutRequested());
	}

	@Test
	public void aTappedContactIsCalledOnItsDefaultNumber() throws Exception {
		// The list's first child, whose default number the call screen then shows as its title.
		tab(3, TemplateContactsViewActivity.class).getChildAt(0).performClick();

		final TemplateCallViewActivity call = host.await(TemplateCallViewActivity.class);
		assertEquals("0117778888", ((TextView) call.findViewById(R.id.title)).getText().toString());
		// The call template's calluser element carries the logged-on user's number.
		assertEquals("0821234567", call.template.findAttribute("calluser", "number", ""));
	}

	@Test
	public void aPickedContactIsComposedToAndTheSentSmsIsKept() throws Exception {
		tab(4, TemplateSMSViewActivity.class);
		// taskbar_right on the SMS screen opens the contact picker.
		host.screen.findViewById(R.id.taskbar_right).performClick();
		final ListView contacts = rows((ListView) host.await(TemplateSMSContactsViewActivity.class).findViewById(R.id.list));
		// Skips the header rows to tap the first contact.
		contacts.getChildAt(contacts.getHeaderViewsCount()).performClick();

		final Activity compose = host.await(TemplateSMSComposeActivity.class);
		final ViewGroup bubbles = (ViewGroup) compose.findViewById(R.id.sms_contact_list);
		// Bubbles 1 and 2 hold the picked contact's two numbers, spaced as they are stored.
		assertEquals("082 111 2222", ((TextView) bubbles.getChildAt(1)).getText().toString());
		assertEquals("0117778888", ((TextView) bubbles.getChildAt(2)).getText().toString());
		((TextView) compose.findViewById(R.id.editText1)).setText("See you");
		settle(compose);
		compose.findViewById(R.id.send).performClick();

		final ListView sent = (ListView) host.await(TemplateSMSViewActivity.class).findViewById(R.id.list);
		// Back on the SMS list, row 1 is the new message, with its text at the bottom and its
		// recipients, joined with ", ", at the top.
		host.until(() -> sent.getChildCount() >= 2);
		assertEquals("See you", ((TextView) sent.getChildAt(1).findViewById(R.id.leftbottom)).getText().toString());
		assertEquals("082 111 2222, 0117778888", ((TextView) sent.getChildAt(1).findViewById(R.id.lefttop)).getText().toString());
	}

	@Test
	public void aReplyInTheConversationIsKept() throws Exception {
		// Row 0 opens the ann conversation, and the reply becomes its third message.
		tab(4, TemplateSMSViewActivity.class).getChildAt(0).performClick();
		final Activity conversation = host.await(TemplateSMSConversationViewActivity.class);
		settle(conversation);

		((TextView) conversation.findViewById(R.id.editText1)).setText("See you");
		conversation.findViewById(R.id.send).performClick();
		final ListView messages = (ListView) conversation.findViewById(R.id.list);
		// getCount counts the adapter's items, whether or not they are laid out.
		host.until(() -> messages.getCount() >= 3);

		// Index 2: in the cache, the reply follows the conversation's two earlier messages.
		assertEquals("See you", host.zone.getCache().getEntities("ann").get(2).getAttribute("text", null));
		// The row is built straight from the adapter, since it may not be laid out yet; an
		// outgoing message's view contains R.id.outgoing.
		assertNotNull(messages.getAdapter().getView(2, null, messages).findViewById(R.id.outgoing));
	}
}
