/*
 * Creates a badge count widget through the shadow AppWidgetManager and drives it with the
 * provider's static set and increment broadcasts. The main looper is idled after each send so the
 * receiver runs and the views update. The counter starts hidden, shows a value that is set, and is
 * visible after an increment. An increment that follows setting an empty string counts from 1.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.selvevo.connect.rmbpb.R;

@RunWith(RobolectricTestRunner.class)
public class BadgeCountAppWidgetProviderTest {

	@Test
	public void showsTheCountSetAndIncremented() {
		final Application app = RuntimeEnvironment.getApplication();
		final int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(BadgeCountAppWidgetProvider.class, R.layout.appwidget_badge_count);
		shadowOf(Looper.getMainLooper()).idle();
		// The same counter view is kept for the whole test, so each later assertion sees the
		// widget's updates in place.
		final TextView counter = (TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.counter);
		assertEquals(View.INVISIBLE, counter.getVisibility());

		BadgeCountAppWidgetProvider.sendSetBroadcast(app, "4");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4", counter.getText().toString());

		BadgeCountAppWidgetProvider.sendIncrementBroadcast(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, counter.getVisibility());
		assertEquals("5", counter.getText().toString());

		// Both broadcasts are sent before a single idle and are handled in order. An empty count
		// followed by an increment shows "1", so empty is taken as zero.
		BadgeCountAppWidgetProvider.sendSetBroadcast(app, "");
		BadgeCountAppWidgetProvider.sendIncrementBroadcast(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", counter.getText().toString());
	}
}
