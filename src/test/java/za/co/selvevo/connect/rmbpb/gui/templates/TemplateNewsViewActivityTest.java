/*
 * Checks the news screen. It builds one tile per comms or banner element of its template, and it
 * opens a tile's screen on tap. It applies an icon once that icon arrives, and it shows the tabs
 * the server sends in its taskbar. Tabs and icons are pushed to the application as if received,
 * followed by an idle so the screen's updates run. The opened helper reads which template the last
 * tap started.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateNewsViewActivityTest {

	/**
	 * Tabs are on for this screen. The comms tile has text and the mail icon, and the banner tile
	 * has the promo icon and no text.
	 */
	private static final String NEWS = "<ui id='news' template='ui.templates.news.view' tabson='true'>"
			+ "<comms uiid='statement' parent='acc1' text='Your statement is ready' iconid='mail'/>"
			+ "<banner uiid='offer' parent='offers' iconid='promo'/></ui>";

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	/**
	 * The values alternate attribute name and value, so an element with none, such as "tabs", can
	 * be built from the tag alone.
	 */
	private static GenericElement element(final String tag, final String... attributes) {
		final AttributesImpl list = new AttributesImpl();
		for (int i = 0; i < attributes.length; i += 2) {
			list.addAttribute("", attributes[i], attributes[i], "CDATA", attributes[i + 1]);
		}
		return GenericElement.fromAttributes(tag, list);
	}

	private void cache(final String xml) throws Exception {
		zone.getElementStore().addTemplates(Arrays.asList(TemplateTest.parse(xml)));
	}

	private static String opened(final ZoneActivity activity) {
		// Robolectric removes the intent it returns, so each call sees only the screen started
		// since the last call. It returns null when nothing was started.
		final Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : ((Template) next.getParcelableExtra("template")).templateId;
	}

	@Test
	public void showsTheTilesOfItsTemplate() throws Exception {
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, NEWS);
		final ViewGroup news = (ViewGroup) activity.findViewById(R.id.news);

		assertEquals(TemplateNewsViewActivity.class, activity.getClass());
		assertEquals(2, news.getChildCount());
		assertEquals("Your statement is ready", ((TextView) news.getChildAt(0).findViewById(R.id.text)).getText().toString());
		// Only the banner tile has an overlay. The comms tile opens from the tile itself.
		assertNull(news.getChildAt(0).findViewById(R.id.item_overlay));
		assertNotNull(news.getChildAt(1).findViewById(R.id.item_overlay));
	}

	@Test
	public void aTileOrItsOverlayOpensTheTilesScreen() throws Exception {
		// Both target screens are cached so that each tap can open its screen at once.
		cache("<ui id='statement' template='ui.templates.results.view'><instruction text=''/><content text=''/></ui>");
		cache("<ui id='offer' template='ui.templates.results.view'><instruction text=''/><content text=''/></ui>");
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, NEWS);
		final ViewGroup news = (ViewGroup) activity.findViewById(R.id.news);

		news.getChildAt(0).performClick();
		assertEquals("statement", opened(activity));

		// The banner is opened through its overlay rather than the tile.
		news.getChildAt(1).findViewById(R.id.item_overlay).performClick();
		assertEquals("offer", opened(activity));
	}

	@Test
	public void aTileShowsItsIconWhenTheServerSendsIt() throws Exception {
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, NEWS);
		final ImageView banner = (ImageView) ((ViewGroup) activity.findViewById(R.id.news)).getChildAt(1).findViewById(R.id.icon);

		// The icon arrives after the tile was built, so the tile must take it up once the posted
		// update runs.
		zone.onIconsReceived(Arrays.asList(TemplateResultsViewActivityTest.icon("promo")));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(zone.getIconStore().getIcon("promo"), ((BitmapDrawable) banner.getDrawable()).getBitmap());
	}

	@Test
	public void theTabsTheServerSendsShowOnATabbedScreen() throws Exception {
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, NEWS);
		// No tabs yet and no page buttons: the taskbar goes.
		assertEquals(View.GONE, activity.findViewById(R.id.taskbar).getVisibility());

		// The empty "tabs" element comes first, followed by the two tab entries in the order they
		// show.
		zone.onElementsReceived(Arrays.asList(element("tabs"), element("tab", "uiid", "home", "parent", "accounts", "text", "Accounts"),
				element("tab", "uiid", "news", "parent", "news", "text", "News")));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.taskbar).getVisibility());
		// The tab bar's first child holds one text view per tab, in the order received.
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabbar)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("Accounts", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("News", ((TextView) tabs.getChildAt(1)).getText().toString());
	}

	@Test
	public void aTapOnAnotherTabNavigatesOneOnTheCurrentTabWaitsASecond() throws Exception {
		// Both the news screen and home are cached, so either tab can open its screen from the
		// store.
		cache(NEWS);
		cache("<ui id='home' template='ui.templates.results.view'><instruction text=''/><content text=''/></ui>");
		zone.onElementsReceived(Arrays.asList(element("tab", "uiid", "home", "parent", "accounts", "text", "Accounts"),
				element("tab", "uiid", "news", "parent", "news", "text", "News")));
		// Shown as the program shows a cached screen, the news becomes the current tab.
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, NEWS);
		// Fetches "news" through the store with the navigate source.
		zone.getElementStore().getTemplate("news", "news", "zone/navigate");
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabbar)).getChildAt(0);

		tabs.getChildAt(1).performClick();
		// Tapping the News tab while news is current starts no screen.
		assertNull(opened(activity));

		tabs.getChildAt(0).performClick();
		// Tapping the other tab opens its screen, "home".
		assertEquals("home", opened(activity));
	}
}
