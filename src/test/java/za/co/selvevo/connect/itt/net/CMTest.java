/*
 * Robolectric tests that run FNBZone and the CM service against a local StubServer over TLS. setUp
 * starts the server on a free port and points the app's settings at it. Each test starts CM
 * through start() and then polls the broadcasts with await() for the events it checks. tearDown
 * destroys CM and waits for CM_DISCONNECTED before closing the server, so no connection thread
 * outlives the test.
 */
package za.co.selvevo.connect.itt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.StubServer;
import unnamed.AcknowledgeTask;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Parent;

/**
 * FNBZone and CM against the stand-in server, started on 127.0.0.1 in the test.
 */
@RunWith(RobolectricTestRunner.class)
public class CMTest {

	private StubServer server;
	private FNBZone zone;
	private ServiceController<CM> cm;

	@Before
	public void setUp() throws Exception {
		// Set before any socket is opened, so the TLS connection trusts the server's certificate.
		System.setProperty("javax.net.ssl.trustStore", StubServer.trustStore().getPath());
		server = new StubServer(new File("stubs/server"));
		// Port 0 lets the system pick a free port, which start returns.
		final int port = server.start(0);
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		zone.getSharedPreferences("settings", 0).edit().putString("server.host", "127.0.0.1").putInt("server.port", port).commit();
	}

	@After
	public void tearDown() throws Exception {
		cm.destroy();
		await(EventType.CM_DISCONNECTED, intent -> true);
		server.close();
	}

	/** Starts CM as the launcher does, with the logon's extras. */
	private void start(final String... extras) {
		final Intent intent = new Intent(zone, CM.class);
		// The extras are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		zone.startService(intent);
		// Takes the intent that startService recorded, so the CM under test gets exactly those
		// extras, then runs onCreate and onStartCommand with startId 1.
		cm = Robolectric.buildService(CM.class, shadowOf(zone).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Runs the main thread until the event has been broadcast with what the test looks for. */
	private Intent await(final EventType event, final Predicate<Intent> wanted) throws InterruptedException {
		// 200 rounds of 50 ms each, about ten seconds in all.
		for (int i = 0; i < 200; i++) {
			// Runs what other threads have posted to the main thread, so their broadcasts get
			// recorded.
			shadowOf(Looper.getMainLooper()).idle();
			// Every broadcast so far is searched, so an event sent before await was called still
			// matches.
			for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
				if (event.eventName.equals(intent.getAction()) && wanted.test(intent)) {
					return intent;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No " + event);
	}

	@Test
	public void logsOnAndTheLoginFormOpensTheHomeScreen() throws Exception {
		start();
		await(EventType.CM_ONLINE, intent -> true);
		assertEquals("ui.templates.login.view", zone.getElementStore().getTemplate("login", "", "test").templateName);

		zone.submitForms("home", null, new Parent(""), new Form("password", "1234"));
		await(EventType.UIM_UPDATED, intent -> "home".equals(intent.getStringExtra("uiid")));
		assertEquals("ui.templates.list.view", zone.getElementStore().getTemplate("home", "", "test").templateName);
	}

	@Test
	public void theFirstConnectionPingsOnceTheLogonReplyEnablesIt() throws Exception {
		start();
		await(EventType.CM_ONLINE, intent -> true);
		// Polls for up to 5 s, because CM_ONLINE can be seen before the timer is set.
		for (int i = 0; i < 100 && cm.get().pingScheduler.get().timer.get() == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(cm.get().pingScheduler.get().timer.get());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		start("username", "demo", "password", "4321");
		// The refusal arrives as a CM_ERROR carrying code 2; the default of 0 would fail the
		// check.
		assertEquals(2, await(EventType.CM_ERROR, intent -> true).getIntExtra("code", 0));
	}

	@Test
	public void entitiesOfARequestReachTheDataCache() throws Exception {
		start("username", "demo", "password", "1234");
		await(EventType.CM_ONLINE, intent -> true);

		zone.sendRequest("fester.accounts.get", null, new Parent("accounts"));
		// Waits for the update that names acc2; the second entity (index 1) under accounts must
		// then be the savings account.
		await(EventType.DM_UPDATED, intent -> Arrays.asList(intent.getStringArrayExtra("keys")).contains("acc2"));
		assertEquals("Savings account", zone.getCache().getEntities("accounts").get(1).getAttribute("name", null));
	}

	@Test
	public void aReplyWithAnErrorCodeRaisesDmError() throws Exception {
		start("username", "demo", "password", "1234");
		await(EventType.CM_ONLINE, intent -> true);

		zone.sendRequest("fester.loans.get", null, new Parent("loans"));
		assertEquals(1, await(EventType.DM_ERROR, intent -> true).getIntExtra("code", 0));
	}

	@Test
	public void aPushAcknowledgementIsAnswered() throws Exception {
		start();
		await(EventType.CM_ONLINE, intent -> true);

		// Runs on the test thread rather than through a scheduler; its reply arrives as a
		// DM_UPDATED that names fester.push.ack.
		new AcknowledgeTask(zone, "m1").run();
		await(EventType.DM_UPDATED, intent -> Arrays.asList(intent.getStringArrayExtra("keys")).contains("fester.push.ack"));
	}

	@Test
	public void aLostConnectionRaisesCmError() throws Exception {
		start();
		await(EventType.CM_ONLINE, intent -> true);

		server.close();
		assertEquals(CM.RECONNECT_MESSAGE, await(EventType.CM_ERROR, intent -> true).getStringExtra("message"));
	}
}
