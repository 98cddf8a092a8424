/*
 * Checks under Robolectric that result templates open in the right screen and show their text, and
 * that the logo variant swaps its picture when icons arrive. Each test parses XML into a template
 * and has IntentFactory build the intent. It then starts the activity that intent names and drains
 * the main looper, so posted work has run before the asserts. The application object is shared
 * state: setUp initialises it before each test, and the icon test feeds icons to it directly.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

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
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateResultsViewActivityTest {

	/** A 1x1 PNG, as the server sends an icon's data. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNQSFgAAAHEASFiX4r9AAAAAElFTkSuQmCC";

	private FNBZone zone;

	@Before
	public void setUp() {
		// The test application is cast to the app's own class, and initialise is called before
		// every test.
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	/** Opens the template in the screen IntentFactory gives its type. */
	static ZoneActivity open(final FNBZone zone, final String xml) throws Exception {
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse(xml));
		// The screen class is read from the intent rather than fixed, so the test also proves
		// which activity the template type maps to. asSubclass throws ClassCastException if that
		// class is not a ZoneActivity.
		final Class<? extends ZoneActivity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(ZoneActivity.class);
		final ZoneActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs any messages posted during setup before the caller asserts on views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static GenericElement icon(final String id) {
		final AttributesImpl attributes = new AttributesImpl();
		// The namespace is empty and the local and qualified names are the same. Each icon carries
		// its id plus the PNG string as its data attribute.
		attributes.addAttribute("", "id", "id", "CDATA", id);
		attributes.addAttribute("", "data", "data", "CDATA", PNG);
		return GenericElement.fromAttributes("icon", attributes);
	}

	@Test
	public void showsTheResult() throws Exception {
		final ZoneActivity activity = open(zone, "<ui id='done' template='ui.templates.results.view'>"
				+ "<instruction text='&lt;b&gt;Paid&lt;/b&gt;'/><content text='R 100.00 to J Smith' iconid='tick'/></ui>");

		assertEquals(TemplateResultsViewActivity.class, activity.getClass());
		// The instruction text is entity-escaped inside the XML attribute, so the parsed template
		// yields real markup. The shadow records the last loadDataWithBaseURL call.
		assertEquals("<b>Paid</b>", shadowOf((WebView) activity.findViewById(R.id.instruction)).getLastLoadDataWithBaseURL().data);
		assertEquals("R 100.00 to J Smith", shadowOf((WebView) activity.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void theLogoResultShowsItsIconWhenTheServerSendsIt() throws Exception {
		final ZoneActivity activity = open(zone, "<ui id='done' template='ui.templates.logo.results.view'>"
				+ "<instruction text='Linked'/><content text='Welcome' iconid='logo'/></ui>");
		final ImageView icon = (ImageView) activity.findViewById(R.id.icon);
		assertEquals(TemplateLogoResultsViewActivity.class, activity.getClass());
		// The bitmap is captured before icons arrive, so the later assertNotSame shows the view
		// was given a different bitmap object.
		final Bitmap before = ((BitmapDrawable) icon.getDrawable()).getBitmap();

		zone.onIconsReceived(Arrays.asList(icon("logo")));
		// Idles after delivery so any update posted to the main thread has been applied before the
		// drawable is read again.
		shadowOf(Looper.getMainLooper()).idle();

		// The store dropped the old picture for the new one, which the screen now shows.
		final Bitmap after = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		assertNotSame(before, after);
		assertSame(zone.getIconStore().getIcon("logo"), after);
	}
}
