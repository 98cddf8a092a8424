/*
 * Tests the transfers screen's two account wheels, plus a form row tied to the from account. setUp
 * puts three accounts under parent accounts, two in ZAR and one in USD, before any screen opens.
 * The to wheel offers the accounts that share the from account's currency, leaving the from
 * account out. The rate row shows only when the from currency equals USD. keys lists a wheel's
 * items by key, and drag scrolls a wheel with a synthetic touch.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import unnamed.IntentFactory;
import za.co.selvevo.connect.itt.util.ActionType;
import unnamed.WheelAdapter;
import unnamed.WheelItem;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.gui.widget.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class TemplateTransfersViewActivityTest {

	/**
	 * Both wheels read account entities under accounts, using key as the unique id, currency as
	 * the filter field and name as the top text. The rate control carries leftkey currency and
	 * expectedvalue USD.
	 */
	private static final String TEMPLATE = "<ui id='transfers' template='ui.templates.transfers.view'>"
			+ "<leftdata titletext='From' type='account' parent='accounts' requesttype='fester.accounts.get' key='from' uniqueidfield='key' filterfield='currency' toptextfield='name'/>"
			+ "<rightdata titletext='To' type='account' parent='accounts' requesttype='fester.accounts.get' key='to' uniqueidfield='key' filterfield='currency' toptextfield='name'/>"
			+ "<control type='INPUT' key='amount' label='Amount'/>"
			+ "<control key='rate' label='Rate' value='1.2' leftkey='currency' expectedvalue='USD'/></ui>";

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		// Entities go to the application before any screen is opened, so the wheels have data from
		// the start.
		zone.onEntitiesReceived(Arrays.asList(account("acc1", "ZAR"), account("acc2", "ZAR"), account("acc3", "USD")));
	}

	private static GenericElement account(final String key, final String currency) {
		final AttributesImpl attributes = new AttributesImpl();
		for (final String[] pair : new String[][] { { "key", key }, { "parent", "accounts" }, { "name", key }, { "currency", currency } }) {
			attributes.addAttribute("", pair[0], pair[0], "CDATA", pair[1]);
		}
		return GenericElement.fromAttributes("account", attributes);
	}

	private TemplateTransfersViewActivity open() throws Exception {
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse(TEMPLATE));
		return (TemplateTransfersViewActivity) Robolectric.buildActivity(TemplateTransfersViewActivity.class, intent).setup().get();
	}

	private static String keys(final WheelView wheel) {
		final StringBuilder keys = new StringBuilder();
		for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
			// Each item's data key is appended with a space; trim drops the trailing one, and an
			// empty wheel gives an empty string.
			keys.append(((WheelItem) wheel.getAdapter().getItem(i)).getData().getKey()).append(' ');
		}
		return keys.toString().trim();
	}

	/**
	 * Drags the wheel up by as many items (down when negative).
	 */
	private static void drag(final WheelView wheel, final int items) {
		// The touch starts at the wheel's middle and moves a third of the wheel's height for each
		// item.
		final float middle = wheel.getHeight() / 2f, step = wheel.getHeight() / 3f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, middle, 0));
		// Down and up are 10 ms apart. With items 1 the finger ends one step above the middle, and
		// a negative count ends below it.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, middle - items * step, 0));
	}

	@Test
	public void theToWheelOffersTheOtherAccountsOfTheFromAccountsCurrency() throws Exception {
		final TemplateTransfersViewActivity activity = open();
		final WheelView from = (WheelView) activity.findViewById(R.id.left_list);
		final WheelView to = (WheelView) activity.findViewById(R.id.right_list);
		// from starts on acc1 in ZAR, so to offers only acc2: the same currency, excluding the
		// from account itself.
		assertEquals("acc1 acc2 acc3", keys(from));
		assertEquals("acc2", keys(to));

		drag(from, 1);
		// One drag moves from to acc2, so to now offers acc1.
		assertEquals("acc1", keys(to));

		drag(from, 1);
		// On acc3, in USD, no other account shares the currency, so to is empty and its current
		// item is -1.
		assertEquals("", keys(to));
		assertEquals(-1, to.getCurrentItem());
	}

	@Test
	public void theWheelsAskForTheAccountsTheCacheLacksAndFilterThemWhenTheyCome() throws Exception {
		// A second initialise after setUp's accounts; the test then expects the screen to request
		// accounts.
		zone.initialise();
		final TemplateTransfersViewActivity activity = open();
		shadowOf(Looper.getMainLooper()).idle();
		boolean asked = false;
		for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
			// Using |= keeps asked true once any request broadcast names the wheels' requesttype.
			asked |= ActionType.getAction(ActionType.CM_REQUEST).equals(intent.getAction())
					&& "fester.accounts.get".equals(intent.getStringExtra("request"));
		}
		assertTrue(asked);

		// The same three accounts arrive again, and the to wheel filters them back down to acc2.
		zone.onEntitiesReceived(Arrays.asList(account("acc1", "ZAR"), account("acc2", "ZAR"), account("acc3", "USD")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("acc2", keys((WheelView) activity.findViewById(R.id.right_list)));
	}

	@Test
	public void aRowLimitedByTheFromAccountShowsOnlyForIt() throws Exception {
		final TemplateTransfersViewActivity activity = open();
		final WheelView from = (WheelView) activity.findViewById(R.id.left_list);
		// Row 1 of the form is the rate control, after the amount input.
		final View rate = ((TableLayout) activity.findViewById(R.id.form)).getChildAt(1);
		// The rate row is hidden while from is on a ZAR account.
		assertEquals(View.GONE, rate.getVisibility());

		// Index 2 is acc3, whose currency USD matches the expected value, so the row shows.
		from.setCurrentItem(2);
		assertEquals(View.VISIBLE, rate.getVisibility());
	}
}
