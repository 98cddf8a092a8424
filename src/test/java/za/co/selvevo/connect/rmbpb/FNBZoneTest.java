/*
 * Exercises FNBZone's data handling directly on the Robolectric application. It feeds entity
 * lists, updates, request and response pairs, and element lists into the zone's public handlers.
 * It then checks the zone's cache, stores and preferences, along with the broadcast intents those
 * handlers send. Each test starts from a freshly initialised zone. Broadcasts only become visible
 * after the main looper is idled, and broadcasts() does that before it filters them. The last test
 * runs the idle timer's task by hand to end a session.
 */
package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import unnamed.Request;
import unnamed.Response;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.entity.ConnectNumber;
import za.co.selvevo.connect.rmbpb.entity.Setting;

@RunWith(RobolectricTestRunner.class)
public class FNBZoneTest {

	private FNBZone zone;

	@Before
	public void setUp() {
		// The test application is cast to FNBZone, so the manifest's application class must be
		// FNBZone. initialise() must run before any handler is fed.
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	/**
	 * Takes the pairs two at a time, as name then value, so element("account", "key", "a1") gives
	 * one attribute, key=a1. An odd count reads past the end of the array on the last name.
	 */
	static GenericElement element(final String tag, final String... pairs) {
		final AttributesImpl attributes = new AttributesImpl();
		for (int i = 0; i < pairs.length; i += 2) {
			attributes.addAttribute("", pairs[i], pairs[i], "CDATA", pairs[i + 1]);
		}
		return GenericElement.fromAttributes(tag, attributes);
	}

	/**
	 * Returns every broadcast sent so far whose action equals the event's name, in sending order.
	 * Idling first lets queued sends arrive. Sent intents are never cleared, so a later call still
	 * sees the earlier ones.
	 */
	private List<Intent> broadcasts(final EventType event) {
		shadowOf(Looper.getMainLooper()).idle();
		final List<Intent> found = new java.util.ArrayList<Intent>();
		for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
			if (event.eventName.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void entitiesReplaceTheirParentsListAndUpdatesMerge() {
		// Two accounts arrive under parent p. The update then merges a balance into a2, which is
		// the second entry in p's list, at index 1.
		zone.onEntitiesReceived(Arrays.asList(element("account", "key", "a1", "parent", "p"), element("account", "key", "a2", "parent", "p")));
		zone.onEntitiesUpdated(Arrays.asList(element("account", "key", "a2", "parent", "p", "balance", "5")));
		assertEquals("5", zone.getCache().getEntities("p").get(1).getAttribute("balance", null));

		// A new list for p replaces the old one rather than adding to it, so a1 and a2 are gone
		// and only a3 is left.
		zone.onEntitiesReceived(Arrays.asList(element("account", "key", "a3", "parent", "p")));
		assertEquals(1, zone.getCache().getEntities("p").size());

		// The first DM_UPDATED comes from the first receive. It names both keys, and each key is
		// paired by index with its parent.
		final Intent updated = broadcasts(EventType.DM_UPDATED).get(0);
		assertArrayEquals(new String[] { "a1", "a2" }, updated.getStringArrayExtra("keys"));
		assertArrayEquals(new String[] { "p", "p" }, updated.getStringArrayExtra("parents"));
	}

	@Test
	public void onlyDataRepliesWithAnErrorCodeRaiseDmError() {
		// Neither a non-zero code on the logon reply nor code 99 on a data reply raises DM_ERROR.
		zone.dispatchResponse(new Request("fester.authentication.logon", ""), new Response("fester.authentication.logon", 5, "x"));
		zone.dispatchResponse(new Request("fester.accounts.get", "p"), new Response("fester.accounts.get", 99, "x"));
		assertTrue(broadcasts(EventType.DM_ERROR).isEmpty());

		// Code 12 on the data request does raise DM_ERROR, carrying the code and the message. The
		// request's parent p is still reported in DM_UPDATED.
		zone.dispatchResponse(new Request("fester.accounts.get", "p"), new Response("fester.accounts.get", 12, "Refused"));
		final Intent error = broadcasts(EventType.DM_ERROR).get(0);
		assertEquals(12, error.getIntExtra("code", 0));
		assertEquals("Refused", error.getStringExtra("message"));
		assertEquals("p", broadcasts(EventType.DM_UPDATED).get(0).getStringArrayExtra("parents")[0]);
	}

	@Test
	public void elementsReachTheirStores() {
		final AttributesImpl setting = new AttributesImpl();
		setting.addAttribute("", "name", "name", "CDATA", "microphone.volume");
		setting.addAttribute("", "value", "value", "CDATA", "7");
		// The cache is filled under p first so that the deletedatacache element has something to
		// clear.
		zone.onEntitiesReceived(Arrays.asList(element("account", "key", "a1", "parent", "p")));

		// One list mixes a setting, a connect number and a deletedatacache element, and each one
		// must reach its own store.
		zone.onElementsReceived(Arrays.asList(Setting.fromAttributes(setting), new ConnectNumber("0821", "pw", "127.0.0.1", 4569),
				element("deletedatacache")));

		assertEquals("7", zone.getElementStore().getValue("microphone.volume"));
		assertEquals("0821", zone.getConnectNumber().number);
		// Besides being held by the zone, the connect number is written to the "voip" preferences.
		assertEquals("0821", zone.getSharedPreferences("voip", 0).getString("number", null));
		assertTrue(zone.getCache().getEntities("p").isEmpty());
		// The whole list produces exactly one UIM_UPDATED, not one broadcast per element.
		assertEquals(1, broadcasts(EventType.UIM_UPDATED).size());
	}

	@Test
	public void deletingAParentRemovesItAndItsChildren() {
		// t1 sits under a1, which itself sits under p, giving two levels.
		zone.onEntitiesReceived(Arrays.asList(element("account", "key", "a1", "parent", "p"), element("tx", "key", "t1", "parent", "a1")));
		// Deleting a1 must drop it from p's list and must also clear a1's own list of children.
		zone.onElementsReceived(Arrays.asList(element("deleteparent", "key", "a1")));

		assertTrue(zone.getCache().getEntities("p").isEmpty());
		assertTrue(zone.getCache().getEntities("a1").isEmpty());
	}

	@Test
	public void idleSessionEnds() throws Exception {
		// A connect number is set first so that there is a session for the idle timer to end.
		zone.onElementsReceived(Arrays.asList(new ConnectNumber("0821", "pw", "127.0.0.1", 4569)));
		zone.setIdleTimeFromString("1");
		// The short sleep lets time pass after the idle time is set. The pending timer task is
		// then run directly instead of waiting for the timer to fire.
		Thread.sleep(5);
		((java.util.TimerTask) FNBZone.getTimerTaskRef(zone).get()).run();

		assertNull(zone.getConnectNumber());
		// Ending the session also clears the zone's reference to the task.
		assertNull(FNBZone.getTimerTaskRef(zone).get());
	}
}
