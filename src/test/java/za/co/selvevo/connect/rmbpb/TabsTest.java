/*
 * Checks the server's tab bar through AppHost. After logon, the home screen's second tab reads
 * "News". Tapping it opens a news screen whose title and text come from the server. Tapping that
 * screen's first tab leads back to the accounts list.
 */
package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateNewsViewActivity;

/**
 * The server's tabs against the stand-in server: they come with the home screen, and a tap on one
 * opens its screen, which the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/**
	 * The tab views are the children of the tab bar's first child, so a child's index is the tab's
	 * position.
	 */
	private static ViewGroup tabs(final Activity screen) {
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabbar)).getChildAt(0);
	}

	@Test
	public void aTabOpensItsScreen() throws Exception {
		final Activity home = host.logOn();
		assertEquals("News", ((TextView) tabs(home).getChildAt(1)).getText().toString());

		// The click is handled asynchronously, and await waits for the news activity to become
		// current.
		tabs(home).getChildAt(1).performClick();
		final Activity news = host.await(TemplateNewsViewActivity.class);
		assertEquals("News", ((TextView) news.findViewById(R.id.title)).getText().toString());
		assertEquals("Name your cheque account", ((TextView) news.findViewById(R.id.text)).getText().toString());

		// The news screen has its own tab bar, so the tabs are read from it and not from the home
		// screen.
		tabs(news).getChildAt(0).performClick();
		assertEquals("Accounts", ((TextView) host.await(TemplateListViewActivity.class).findViewById(R.id.title)).getText().toString());
	}
}
