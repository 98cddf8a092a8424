/*
 * Relays a WebView's page-load callbacks to static hooks on the web screen. The start shows
 * loading, the finish shows the page, and an error passes its failing URL and description.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateWebViewActivity;

/**
 * Shows the web screen's state as its page loads: loading, the page, or the error.
 */
public class TemplateWebClient extends WebViewClient {

	private final TemplateWebViewActivity activity;

	public TemplateWebClient(final TemplateWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// Called for each new page load, so every navigation shows the loading state again.
		TemplateWebViewActivity.showLoading(activity);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		TemplateWebViewActivity.showReady(activity);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		TemplateWebViewActivity.showError(activity, failingUrl, description);
	}
}
