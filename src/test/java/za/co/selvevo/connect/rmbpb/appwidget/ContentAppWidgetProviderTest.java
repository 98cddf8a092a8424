/*
 * Creates wallet and messages widgets through the shadow AppWidgetManager and waits for their
 * content to load. A load counts as finished once the progress bar is no longer visible. The
 * wallet test checks the title after the first load and a row after a refresh. The messages test
 * pages forward twice and back once, checking the top item after each step.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.selvevo.connect.rmbpb.R;

@RunWith(RobolectricTestRunner.class)
public class ContentAppWidgetProviderTest {

	/**
	 * Each test creates its own widget on this application, so no widget state carries over
	 * between tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main looper until the widget's progress bar is hidden again (the load has come back). */
	private static void awaitLoaded(final View widget) {
		// Each pass idles the looper, sleeps 10 ms so work off the main thread can post its
		// result, then idles again. The loop stops when the bar is not VISIBLE or after 5 s, and
		// it does not fail on timeout; the assertions that follow do.
		final long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (widget.findViewById(R.id.appwidget_progressbar).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
	}

	private static String text(final View widget, final int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void refreshLoadsTheContentAndHidesTheProgressBar() {
		final int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WalletAppWidgetProvider.class, R.layout.appwidget_wallet);
		final View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		awaitLoaded(widget);
		assertEquals("Wallet: R428", text(widget, R.id.appwidget_paging_list_title));

		// The click is handled once the looper is idled, and awaitLoaded then waits for the reload
		// to come back.
		widget.findViewById(R.id.appwidget_button_refresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitLoaded(widget);
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.appwidget_progressbar).getVisibility());
		assertEquals("Pay Someone", text(widget, R.id.appwidget_left1));
	}

	@Test
	public void pagingButtonsMoveThePage() {
		final int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MessagesAppWidgetProvider.class, R.layout.appwidget_messages);
		final View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		awaitLoaded(widget);
		assertEquals("08700000020", text(widget, R.id.appwidget_paging_item_top));

		// Two presses of next move the top item from 08700000020 to 08700000022, and one press of
		// prev moves it back to 08700000021, so each press moves the top item by one.
		widget.findViewById(R.id.appwidget_button_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		widget.findViewById(R.id.appwidget_button_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("08700000022", text(widget, R.id.appwidget_paging_item_top));

		widget.findViewById(R.id.appwidget_button_prev).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("08700000021", text(widget, R.id.appwidget_paging_item_top));
	}
}
