/*
 * Turns each touch on the web view into an NM_TOUCHED broadcast.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateWebViewActivity;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * A touch on the web page counts as the user's activity, as a touch on the app's own views does
 * (NM_TOUCHED), and then goes on to the page.
 */
public class WebTouchListener implements View.OnTouchListener {

	private final TemplateWebViewActivity activity;

	public WebTouchListener(final TemplateWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		// Fires for every motion event, moves included, not just the first touch.
		activity.sendBroadcast(new Event(EventType.NM_TOUCHED));
		// Returning false leaves the event unconsumed, so the WebView still scrolls and clicks.
		return false;
	}
}
