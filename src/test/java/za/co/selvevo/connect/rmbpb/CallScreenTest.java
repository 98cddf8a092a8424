/*
 * Robolectric tests of calling through AppHost; each test logs on afresh, with PhoneContacts
 * answering the contacts provider, and closes the host afterwards. Outgoing calls go through
 * dial(), which drives the contacts keypad to the call screen. The checks read the call screen's
 * status, the order of CM and phone broadcasts through events(), and the commands the VoIP server
 * heard. The incoming test waits for the app's VoIP registration before asking the VoIP server to
 * call USER.
 */
package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.gui.IncomingCall;
import za.co.selvevo.connect.rmbpb.gui.templates.PhoneContacts;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;

/**
 * Calls against the stand-in VoIP server, from the logged-on home screen: the contacts screen's
 * keypad dials over data with the account of the server's call screen (a number rings and
 * answers, or is busy), and the server calls the user, whom the logon registered.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

	/**
	 * The user number that the VoIP server must see registered and then calls.
	 */
	private static final String USER = "0821234567";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// Registered before the host starts the app, so the app's contact queries under that
		// authority go to PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		host = new AppHost();
		host.logOn();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** The call screen for the number typed on the contacts screen's keypad, its "Data call" chosen. */
	private TemplateCallViewActivity dial(final String number) throws Exception {
		// Tab 3 is the contacts screen.
		host.tab(3);
		final Activity contacts = host.await(TemplateContactsViewActivity.class);
		((TextView) contacts.findViewById(R.id.contact_search)).setText(number);
		// The dialer dials whatever number is typed in the search field.
		contacts.findViewById(R.id.dialer).performClick();
		host.await(TemplateCallViewActivity.class);
		// The call screen asks how to call, and its positive button is the data call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One more pass with no quiet time lets the call start; the cast holds while the call
		// screen is still the last one opened.
		return (TemplateCallViewActivity) host.run(null, 0);
	}

	private String status() {
		return ((TextView) host.screen.findViewById(R.id.status)).getText().toString();
	}

	/** The phone's events and its CM events (TYPE=VALUE) so far, in order, from the call's first on. */
	private List<String> events(final String number) {
		final List<String> events = events();
		// Starts at the call's first VOIP.OUTGOING event. For a number never dialled, indexOf
		// returns -1 and subList throws.
		return events.subList(events.indexOf("VOIP.OUTGOING=" + number), events.size());
	}

	/** The phone's events and its CM events (TYPE=VALUE) so far, in order. */
	private List<String> events() {
		final List<String> events = new ArrayList<String>();
		for (final Intent intent : shadowOf(host.zone).getBroadcastIntents()) {
			// CM events become type=value, phone events (any action containing ".phone.") are kept
			// by name, and everything else is dropped.
			if (ActionType.getAction(ActionType.CM_EVENT).equals(intent.getAction())) {
				events.add(intent.getStringExtra("type") + "=" + intent.getStringExtra("value"));
			} else if (intent.getAction().contains(".phone.")) {
				events.add(intent.getAction());
			}
		}
		return events;
	}

	@Test
	public void aDialRingsIsAnsweredTakesTheDigitsAndHangsUp() throws Exception {
		final TemplateCallViewActivity screen = dial("0115550100");
		// Checked right after dialling, before the VoIP server answers.
		assertEquals("Calling...", status());
		host.until(() -> events().contains(EventType.PHONE_ANSWERED.eventName));
		assertTrue(status().startsWith("0:0"));

		screen.findViewById(R.id.D5).performClick();
		screen.findViewById(R.id.hangup).performClick();
		host.until(() -> events().contains(EventType.PHONE_HUNGUP.eventName));

		// The whole order from the dial on: a quality report, on-call, answered, then hang-up on
		// both the CM side and the phone side.
		assertEquals(List.of("VOIP.OUTGOING=0115550100", EventType.PHONE_QUALITY.eventName, "VOIP.OUTGOING.ONCALL=0115550100",
				EventType.PHONE_ANSWERED.eventName, "VOIP.OUTGOING.ANSWERED=0115550100", "VOIP.OUTGOING.HANGUP=0115550100",
				EventType.PHONE_HUNGUP.eventName), events("0115550100"));
		for (final Intent intent : shadowOf(host.zone).getBroadcastIntents()) {
			// Every quality broadcast must carry a latency above 0; one without the extra reads as
			// 0 and fails.
			assertTrue(!EventType.PHONE_QUALITY.eventName.equals(intent.getAction()) || intent.getIntExtra("latency", 0) > 0);
		}
		// The digit was sent before the hang-up, so once HANGUP is heard, DTMF 5 is expected among
		// the commands too.
		host.until(() -> host.voip.heard.contains("HANGUP"));
		assertTrue(host.voip.heard.contains("DTMF 5"));
	}

	@Test
	public void aBusyNumberIsRejected() throws Exception {
		final TemplateCallViewActivity screen = dial("0115550199");
		// This number is the busy one: the status reads Call Rejected, and the call screen then
		// finishes on its own.
		host.until(() -> "Call Rejected".equals(status()));
		assertEquals(List.of("VOIP.OUTGOING=0115550199", EventType.PHONE_QUALITY.eventName, EventType.PHONE_REJECTED.eventName,
				"VOIP.OUTGOING.REJECTED=0115550199"), events("0115550199"));

		host.until(screen::isFinishing);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theServerCallsTheRegisteredUserWhoAnswersOrRejects() throws Exception {
		host.until(() -> host.voip.heard.contains("REGISTER " + USER + " secret"));

		assertTrue(host.voip.call("0115550100", USER));
		final IncomingCall ringing = host.await(IncomingCall.class);
		// The ringing screen's title is the caller's number.
		assertEquals("0115550100", ((TextView) ringing.findViewById(R.id.title)).getText().toString());
		ringing.findViewById(R.id.answer).performClick();
		final TemplateCallViewActivity call = host.await(TemplateCallViewActivity.class);
		host.until(() -> events().contains(EventType.PHONE_ANSWERED.eventName));
		// The far end hangs up, which must close the call screen.
		host.voip.hangup(USER);
		host.until(call::isFinishing);
		assertTrue(call.isFinishing());

		assertTrue(host.voip.call("0115550100", USER));
		// A second call to the same user, rejected this time from the ringing screen.
		host.await(IncomingCall.class).findViewById(R.id.reject).performClick();
		host.until(() -> host.voip.heard.contains("REJECT"));
		assertTrue(host.voip.heard.contains("REJECT"));
		// The rejection shows both at the VoIP server and as a CM event.
		assertTrue(events().contains("VOIP.INCOMING.REJECTED=0115550100"));
	}
}
