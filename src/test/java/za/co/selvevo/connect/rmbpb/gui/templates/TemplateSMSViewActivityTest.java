/*
 * Checks that an SMS list template shows cached messages as rows. open loads two sms entities
 * under parent inbox and builds a template of the given type, whose rowmodelmap puts the from
 * field in lefttop. It starts whichever activity IntentFactory picks for that type. The list is
 * returned after the main looper drains, so the rows exist as child views.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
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
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;

@RunWith(RobolectricTestRunner.class)
public class TemplateSMSViewActivityTest {

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	private static GenericElement sms(final String key, final String from, final String text) {
		final AttributesImpl attributes = new AttributesImpl();
		for (final String[] pair : new String[][] { { "key", key }, { "parent", "inbox" }, { "from", from }, { "text", text } }) {
			attributes.addAttribute("", pair[0], pair[0], "CDATA", pair[1]);
		}
		return GenericElement.fromAttributes("sms", attributes);
	}

	private ListView open(final String type) throws Exception {
		zone.onEntitiesReceived(Arrays.asList(sms("m1", "Ann", "Hello"), sms("m2", "Bob", "Lunch?")));
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse("<ui id='inbox' template='" + type + "'>"
				+ "<rowmodelmap lefttop='from' leftbottom='text'/><data type='sms' parent='inbox' requesttype='sms.get'/></ui>"));
		// The class comes from the intent, so the helper works for any template type; only a
		// subclass of Activity is required.
		final Class<? extends android.app.Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
		final ListView list = (ListView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void theSmsEditListShowsTheMessagesAsRows() throws Exception {
		final ListView list = open("ui.templates.sms.edit.view");

		// Header views are counted by the adapter, so they are subtracted: two messages give two
		// rows.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// The first row after the headers shows the from value of the first message given.
		assertEquals("Ann", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.lefttop)).getText().toString());
	}
}
