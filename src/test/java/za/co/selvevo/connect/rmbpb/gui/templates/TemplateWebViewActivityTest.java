/*
 * Checks under Robolectric that a web-view template opens as TemplateWebViewActivity and loads the
 * template's url with JavaScript on. It also checks that the screen's ViewAnimator shows child 1
 * while a page loads, child 0 once it finishes and child 2 on an error. setUp initialises the
 * application, opens the screen through TemplateResultsViewActivityTest.open and keeps its
 * WebView. The tests then call that WebView's client callbacks by hand.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateWebViewActivityTest {

	/** Nothing listens on this loopback port: the page is never fetched here in any case. */
	private static final String WEB = "<ui id='terms' template='ui.templates.web.view'><title text='Terms'/>"
			+ "<url value='http://127.0.0.1:9/terms.html'/></ui>";

	private ZoneActivity activity;

	private WebView page;

	@Before
	public void setUp() throws Exception {
		final FNBZone zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		activity = TemplateResultsViewActivityTest.open(zone, WEB);
		page = (WebView) activity.findViewById(R.id.webpage);
	}

	/**
	 * Index of the switcher's displayed child, which is how the tests read the screen's state.
	 */
	private int shown() {
		return ((ViewAnimator) activity.findViewById(R.id.switcher)).getDisplayedChild();
	}

	@Test
	public void opensTheTemplatesAddress() {
		assertEquals(TemplateWebViewActivity.class, activity.getClass());
		assertEquals("http://127.0.0.1:9/terms.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void showsLoadingUntilThePageIsReady() {
		final WebViewClient client = shadowOf(page).getWebViewClient();

		// Calling the client's callbacks directly stands in for the WebView's own progress, since
		// the page is never fetched.
		client.onPageStarted(page, "http://127.0.0.1:9/terms.html", null);
		assertEquals(1, shown());
		client.onPageFinished(page, "http://127.0.0.1:9/terms.html");
		assertEquals(0, shown());
	}

	@Test
	public void aPageThatFailsShowsTheError() {
		// The description passed here must turn up in the HTML that the error_message WebView is
		// given through loadDataWithBaseURL.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED",
				"http://127.0.0.1:9/terms.html");

		assertEquals(2, shown());
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.error_message)).getLastLoadDataWithBaseURL().data
				.contains("net::ERR_CONNECTION_REFUSED"));
	}
}
