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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.StubServer;

/**
 * The host: starts the stand-in server, then the app as Android would (the launcher activity of
 * the manifest, then each activity and service the app starts), and prints each screen that opens
 * until the app is idle on one. Run it with {@code mvn -q test -Dtest=AppHost}; the tests drive
 * the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	final StubServer server;

	final FNBZone zone;

	/** The screen that opened last. */
	Activity screen;

	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	public AppHost() throws Exception {
		System.setProperty("javax.net.ssl.trustStore", StubServer.trustStore().getPath());
		server = new StubServer(new File("stubs/server"));
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.getSharedPreferences("settings", 0).edit().putString("server.host", "127.0.0.1")
				.putInt("server.port", server.start(0)).commit();
	}

	@Test
	public void run() throws Exception {
		launch(3000);
		server.close();
	}

	/** Stops the services the app started (the connection manager stops retrying) and the server. */
	void close() throws Exception {
		for (final ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		server.close();
	}

	/** Starts the manifest's launcher activity, then runs the app until it is idle. */
	Activity launch(final long idle) throws Exception {
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(zone.getPackageName());
		final ResolveInfo main = zone.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		return run(launcher.setComponent(new ComponentName(zone, main.activityInfo.name)), idle);
	}

	/** Starts each activity and service the app asks for until nothing happens for idle ms. */
	Activity run(Intent next, final long idle) throws Exception {
		long quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() - quiet < idle) {
			if (next != null && next.getComponent() == null) {
				// Android hands an intent without a component to whatever app takes it; none here does.
				System.out.println("no app takes: " + next);
				next = null;
			}
			if (next != null) {
				final Class<?> type = Class.forName(next.getComponent().getClassName());
				if (Activity.class.isAssignableFrom(type)) {
					final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup();
					screens.add(controller);
					screen = controller.get();
					print(screen);
				} else {
					services.add(Robolectric.buildService(type.asSubclass(Service.class), next).create().startCommand(0, 1));
				}
				quiet = System.currentTimeMillis();
			}
			shadowOf(Looper.getMainLooper()).idle();
			for (final ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(screens)) {
				if (controller.get().isFinishing()) {
					// A finished screen goes away.
					screens.remove(controller.pause().stop().destroy());
				}
			}
			next = shadowOf(zone).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(zone).getNextStartedService();
			}
			if (next == null) {
				Thread.sleep(50);
			}
		}
		return screen;
	}

	private static void print(final Activity activity) {
		final StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("screen: " + activity.getClass().getSimpleName() + text);
	}

	private static void collect(final View view, final StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			text.append(" | ").append(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
