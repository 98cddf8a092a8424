/*
 * Checks that a touch on a list screen's window reaches the application's IdleMonitor. It opens
 * TemplateListViewActivity from a parsed list template and reads FNBZone's private idleMonitor
 * field by reflection. It then zeroes lastTouched, sends an ACTION_DOWN to the window's decor view
 * and expects lastTouched to have become positive.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.IdleMonitor;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	@Test
	public void aTouchOnAScreenReachesTheIdleMonitor() throws Exception {
		final FNBZone zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		final Intent intent = new Intent(zone, TemplateListViewActivity.class)
				.putExtra("template", TemplateTest.parse("<ui id='home' template='ui.templates.list.view' persistance='SESSION' tabson='false' mustshow='true'><data type='account' parent='accounts' requesttype='fester.accounts.get'/></ui>"));
		final Activity screen = Robolectric.buildActivity(TemplateListViewActivity.class, intent).setup().get();
		// Pending main-looper work from setup runs here, before lastTouched is zeroed, so that
		// work cannot be mistaken for the touch.
		shadowOf(Looper.getMainLooper()).idle();
		final Field field = FNBZone.class.getDeclaredField("idleMonitor");
		field.setAccessible(true);
		final IdleMonitor monitor = (IdleMonitor) field.get(zone);
		// Zero is the baseline, so any positive value afterwards shows that the touch was
		// recorded.
		monitor.lastTouched = 0;

		final long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at x 10 and y 100, with no meta state.
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(monitor.lastTouched > 0);
	}
}
