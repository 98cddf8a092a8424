/*
 * Opens the transfer screen by passing ZoneActivity a click on a view tagged as navigation. The
 * test picks the from-account on the left wheel, enters an amount and submits. It then waits for
 * the server's transfer record to reach the cache under "transfers" and checks that record's from,
 * to and amount.
 */
package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateTransfersViewActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.wheel.WheelView;

/**
 * The transfer screen against the stand-in server: the accounts chosen on the wheels and the amount
 * reach the server, which sets them on its transfer record.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferScreenTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.logOn();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void aTransferReachesTheServer() throws Exception {
		// A bare view carrying the tags a navigation control would carry is enough for onClick:
		// the type, the target uiid and the parent.
		final View go = new View(host.screen);
		go.setTag(R.string.TYPE, "NAVIGATE");
		go.setTag(R.string.UIID, "transfers");
		go.setTag(R.string.PARENT, "accounts");
		((ZoneActivity) host.screen).onClick(go);
		final Activity screen = host.await(TemplateTransfersViewActivity.class);
		final WheelView from = (WheelView) screen.findViewById(R.id.left_list);
		// The wheel reports -1 until its items have loaded, so selecting before this point would
		// do nothing useful.
		host.until(() -> from.getCurrentItem() != -1);

		// Index 1 selects acc2 as the source. The right wheel is left at its default, which the
		// assertions expect to be acc1.
		from.setCurrentItem(1);
		((TextView) screen.findViewById(R.id.control_value)).setText("100.00");
		screen.findViewById(R.id.taskbar_right).performClick();
		// The transfer appears only after the server replies, so the wait polls until the
		// "transfers" list is non-empty.
		host.until(() -> !host.zone.getCache().getEntities("transfers").isEmpty());

		final GenericElement transfer = host.zone.getCache().getEntities("transfers").get(0);
		assertEquals("acc2", transfer.getAttribute("from", null));
		assertEquals("acc1", transfer.getAttribute("to", null));
		assertEquals("100.00", transfer.getAttribute("amount", null));
	}
}
