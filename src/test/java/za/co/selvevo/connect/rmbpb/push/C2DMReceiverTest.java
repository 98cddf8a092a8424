/*
 * Drives the push path under Robolectric. push broadcasts a GCM-style intent, hands the service
 * that broadcast started to a C2DMReceiver intent service and lets the main looper settle. The
 * tests then check the stored registration, the broadcasts, the alarm and the posted notification.
 * One test registers and then gets an error. The other stores a sound and then pushes a
 * display-and-action message that should open the welcome screen.
 */
package za.co.selvevo.connect.rmbpb.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.gui.ZoneWelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends what GSF would send: PushReceiver takes it and starts C2DMReceiver, which handles it. */
	private void push(final Intent intent) {
		app.sendOrderedBroadcast(intent.addCategory(app.getPackageName()), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records started services, so the recorded intent is taken off its queue
		// and handled synchronously by a freshly created service.
		Robolectric.buildIntentService(C2DMReceiver.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		// Idling again delivers the broadcasts and notifications the handler posted before the
		// asserts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last broadcast with that action: CM's threads of earlier tests may still broadcast. */
	private Intent lastBroadcast(final ActionType action) {
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The walk goes from the newest broadcast back, so one sent by this test wins over older
		// ones; it gives null when none matches.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (ActionType.getAction(action).equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void storesTheRegistrationAndClearsItOnError() {
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));

		assertEquals("reg-1", C2DMReceiver.getRegistrationId(app));
		assertEquals("reg-1", lastBroadcast(ActionType.CM_GCM_REGISTERED).getStringExtra("registration"));

		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));

		// After the error, the stored registration id reads as an empty string, not null.
		assertEquals("", C2DMReceiver.getRegistrationId(app));
		assertNotNull(lastBroadcast(ActionType.CM_GCM_UNREGISTERED));
		// Any scheduled alarm passes; its time and target are not checked.
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void showsAPushThatOpensTheWelcomeScreen() {
		final AttributesImpl sound = new AttributesImpl();
		sound.addAttribute("", "id", "id", "CDATA", "beep");
		// The sound's content is never checked; only the file the sound store keeps for id beep is
		// compared with the notification's sound.
		sound.addAttribute("", "data", "data", "CDATA", "UklGRg==");
		((FNBZone) app).onSoundsReceived(Arrays.asList(GenericElement.fromAttributes("sound", sound)));
		// The display text has leading spaces and a literal backslash-n, and the ticker check
		// expects both gone, leaving "Payment received".
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", "DISPLAY_AND_ACTION").putExtra("display", "  Payment received\\n")
				.putExtra("uiid", "42").putExtra("parent", "p1").putExtra("sound", "beep"));

		final Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Payment received", notification.tickerText);
		assertEquals(Uri.fromFile(((FNBZone) app).getSoundStore().getSound("beep")), notification.sound);
		final Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ZoneWelcomeActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("notification", target.getStringExtra("type"));
		assertEquals("42", target.getStringExtra("uiid"));
		assertEquals("p1", target.getStringExtra("parent"));
		// After this single push, the SMS badge count in the settings preferences is the string
		// "1".
		assertEquals("1", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("appwidget_badge_count_sms", null));
	}
}
