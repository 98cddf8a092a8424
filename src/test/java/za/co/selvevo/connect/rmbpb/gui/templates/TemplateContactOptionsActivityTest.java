/*
 * Checks the contact options screen. It seeds a contact with two options, opens the screen from a
 * template, and taps the second option. It then waits for the request the tap sends, answers it by
 * caching the target template, and expects the options screen to finish once navigation completes.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;

@RunWith(RobolectricTestRunner.class)
public class TemplateContactOptionsActivityTest {

	private FNBZone zone;

	@Before
	public void setUp() {
		// The application is initialised before each test so that the element store the records go
		// into is ready.
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	/**
	 * The pairs alternate attribute name and value, so the array must have an even length. An odd
	 * length reads one past its end.
	 */
	private static GenericElement record(final String tag, final String... pairs) {
		final AttributesImpl attributes = new AttributesImpl();
		for (int i = 0; i < pairs.length; i += 2) {
			attributes.addAttribute("", pairs[i], pairs[i], "CDATA", pairs[i + 1]);
		}
		return GenericElement.fromAttributes(tag, attributes);
	}

	@Test
	public void showsTheContactAndAnOptionOpensWithItsKey() throws Exception {
		// The contact c1 sits under "contacts", and both options sit under c1. The screen's parent
		// data and row data point to c1.
		zone.onEntitiesReceived(Arrays.asList(record("contact", "key", "c1", "parent", "contacts", "name", "Ann Smith"),
				record("option", "key", "o1", "parent", "c1", "label", "Pay Ann"),
				record("option", "key", "o2", "parent", "c1", "label", "Call Ann")));
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse("<ui id='options' template='ui.templates.contact.options.view'>"
				+ "<parentdata type='contact' parent='c1' titlefield='name'/><rowmodelmap lefttop='label'/>"
				+ "<data type='option' parent='c1' requesttype='contact.options.get'/><defaultaction uiid='contact.option'/></ui>"));
		final TemplateContactOptionsActivity activity = Robolectric.buildActivity(TemplateContactOptionsActivity.class, intent).setup().get();
		// Runs the work the activity posted while starting, such as loading its rows, before the
		// views are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Ann Smith", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// Skipping the header rows, +1 picks the second option, o2 ("Call Ann"). This is the key
		// the request must carry.
		list.getChildAt(list.getHeaderViewsCount() + 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		boolean asked = false;
		// The request is not on the main queue at once. The loop polls up to 100 times with 20 ms
		// sleeps, about two seconds, and stops as soon as a match is seen.
		for (int i = 0; i < 100 && !asked; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (final Intent sent : shadowOf(zone).getBroadcastIntents()) {
				// The `|=` keeps `asked` true once any broadcast matched, even if later ones do
				// not.
				asked |= ActionType.getAction(ActionType.CM_REQUEST).equals(sent.getAction())
						&& "contact.option".equals(sent.getStringExtra("request"))
						&& "o2".equals(((Parent) sent.getParcelableExtra("parent")).id);
			}
		}
		assertTrue(asked);
		// The server's answer ends the NavigateTask.
		zone.getElementStore().addTemplates(Arrays.asList(TemplateTest.parse("<ui id='contact.option' template='ui.templates.list.view'/>")));
		// Gives the navigation time to notice the newly cached template before the final idle runs
		// its result on the main thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
