/*
 * A Robolectric harness that plays Android's part for the app. run() keeps starting whatever
 * activity or service the app asked for last, builds it through its controller, idles the main
 * looper and tears down finishing screens, until the app has been quiet for a given time. launch,
 * logOn, await, until and tab build on run, and screen points at the last screen opened even after
 * it finishes. The constructor starts both servers, so each test makes its own AppHost and ends
 * with close.
 */
package za.co.selvevo.connect.rmbpb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.StubServer;
import voip.VoipServer;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.gui.ZoneWelcomeActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLoginViewActivity;

/**
 * The host: starts the stand-in server and the stand-in VoIP server, then the app as Android would
 * (the launcher activity of the manifest, then each activity and service the app starts), and
 * prints each screen that opens until the app is idle on one. Run it with
 * {@code mvn -q test -Dtest=AppHost}; the tests drive the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	final StubServer server;

	final VoipServer voip;

	/** The port the stand-in VoIP server listens on, on 127.0.0.1. */
	final int voipPort;

	/**
	 * The Robolectric application; the intents the app starts and the broadcasts it sends are
	 * recorded on it.
	 */
	final FNBZone zone;

	/** The screen that opened last. */
	Activity screen;

	/**
	 * Controllers of screens not yet finished, in the order they opened; run removes each one once
	 * it finishes.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * One controller per service class, never removed; close destroys them all.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	public AppHost() throws Exception {
		// Set before the app connects, so TLS trusts the server's certificate.
		System.setProperty("javax.net.ssl.trustStore", StubServer.trustStore().getPath());
		server = new StubServer(new File("stubs/server"));
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		// start(0) takes a free port. The app's initialise is left to the launcher screen, as on a
		// phone.
		zone.getSharedPreferences("settings", 0).edit().putString("server.host", "127.0.0.1")
				.putInt("server.port", server.start(0)).commit();
		voip = new VoipServer(new File("stubs/voip"));
		voipPort = voip.start(0);
		server.voip("127.0.0.1", voipPort);
	}

	@Test
	public void run() throws Exception {
		// 3 s of quiet lets the first screen after the splash settle before close.
		launch(3000);
		close();
	}

	/**
	 * Stops the app's services (the connection manager's among them) and the servers, then waits for
	 * the connection to end (CM_DISCONNECTED, after a retry's wait at the most), so that it reaches
	 * no later test.
	 */
	void close() throws Exception {
		boolean connected = false;
		for (final ServiceController<? extends Service> service : services) {
			// Only a CM among the services means there is a connection whose end must be waited
			// for.
			connected |= service.get() instanceof CM;
			service.destroy();
		}
		server.close();
		voip.close();
		// Gives up after 30 s without failing.
		final long end = System.currentTimeMillis() + 30000;
		while (connected && System.currentTimeMillis() < end) {
			// By index: the connection's thread may still add broadcasts while they are read.
			final List<Intent> events = shadowOf(zone).getBroadcastIntents();
			for (int i = 0; i < events.size(); i++) {
				// Any CM_DISCONNECTED seen so far ends the wait.
				connected &= !EventType.CM_DISCONNECTED.eventName.equals(events.get(i).getAction());
			}
			Thread.sleep(50);
		}
	}

	/** Launches the app and logs on as the stand-in server's user: the home screen. */
	TemplateListViewActivity logOn() throws Exception {
		// An idle time of 0 returns as soon as nothing is pending and the splash has gone.
		launch(0);
		final Activity login = await(TemplateLoginViewActivity.class);
		((TextView) login.findViewById(R.id.password)).setText("1234");
		login.findViewById(R.id.taskbar_right).performClick();
		return await(TemplateListViewActivity.class);
	}

	/** Starts the manifest's launcher activity, then runs the app until it is idle. */
	Activity launch(final long idle) throws Exception {
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(zone.getPackageName());
		// Takes the first launcher match; an app without one throws IndexOutOfBoundsException.
		final ResolveInfo main = zone.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// An explicit component, so that run can load its class.
		return run(launcher.setComponent(new ComponentName(zone, main.activityInfo.name)), idle);
	}

	/** Runs the app until it is done, for 30 s at the most. */
	void until(final BooleanSupplier done) throws Exception {
		// 300 rounds of at least 100 ms each. A condition that never holds simply returns, leaving
		// the caller's assert to fail.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			run(null, 100);
		}
	}

	/** Taps the screen's tab of that index. */
	void tab(final int index) {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabbar)).getChildAt(0)).getChildAt(index).performClick();
	}

	/** Runs the app until a screen of that type is up, for 30 s at the most. */
	<T extends Activity> T await(final Class<T> type) throws Exception {
		final long end = System.currentTimeMillis() + 30000;
		while (!type.isInstance(screen) && System.currentTimeMillis() < end) {
			run(null, 100);
		}
		// After a timeout, the cast throws ClassCastException if another screen is up, or returns
		// null if no screen ever opened.
		return type.cast(screen);
	}

	/**
	 * Starts each activity and service the app asks for until nothing happens for idle ms (the
	 * splash waits for the server, for 30 s at the most).
	 */
	Activity run(Intent next, final long idle) throws Exception {
		long quiet = System.currentTimeMillis();
		final long end = quiet + 30000;
		// The loop keeps going while a start is pending or until idle ms have passed since the
		// last start. With idle 100 and nothing pending, it ends 100 ms later, unless the splash
		// is up, which holds it for up to 30 s from the call.
		do {
			if (next != null && next.getComponent() == null) {
				// Android hands an intent without a component to whatever app takes it; none here does.
				System.out.println("no app takes: " + next);
				next = null;
			}
			if (next != null) {
				final Class<?> type = Class.forName(next.getComponent().getClassName());
				if (Activity.class.isAssignableFrom(type)) {
					// setup() takes the activity through create, start, postCreate, resume and
					// visible.
					final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup();
					screens.add(controller);
					screen = controller.get();
					print(screen);
				} else {
					start(type.asSubclass(Service.class), next);
				}
				quiet = System.currentTimeMillis();
			}
			// Runs everything posted to the main thread, including broadcasts from the
			// connection's thread, before looking for finishing screens.
			shadowOf(Looper.getMainLooper()).idle();
			// Iterates over a copy, since finished controllers are removed from screens inside the
			// loop.
			for (final ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(screens)) {
				if (controller.get().isFinishing()) {
					// A finished screen goes away.
					screens.remove(controller.pause().stop().destroy());
				}
			}
			// An activity start wins over a service start. One intent is taken per pass, and the
			// rest wait in Robolectric's queues.
			next = shadowOf(zone).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(zone).getNextStartedService();
			}
			if (next == null) {
				// Sleeps only when nothing is pending, which gives the app's other threads time to
				// act.
				Thread.sleep(50);
			}
		} while (next != null || System.currentTimeMillis() - quiet < idle
				|| screen instanceof ZoneWelcomeActivity && System.currentTimeMillis() < end);
		return screen;
	}

	/** A running service takes the start; another is created first. */
	private void start(final Class<? extends Service> type, final Intent intent) {
		// Android keeps one instance per service class, so a later start reaches the running
		// service as another onStartCommand.
		for (final ServiceController<? extends Service> service : services) {
			if (service.get().getClass() == type) {
				service.withIntent(intent).startCommand(0, 1);
				return;
			}
		}
		// startId is 1 for every start.
		services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
	}

	private static void print(final Activity activity) {
		final StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		// Prints "screen: Name | text | text", with the texts in depth-first order.
		System.out.println("screen: " + activity.getClass().getSimpleName() + text);
	}

	private static void collect(final View view, final StringBuilder text) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			// The WebView's last loadDataWithBaseURL HTML is turned into plain text.
			text.append(" | ").append(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
