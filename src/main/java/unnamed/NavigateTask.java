/*
 * Fetches a screen by id in the background and displays it once the server's update or refusal is
 * broadcast. onPreExecute runs first on the UI thread: it registers one receiver for both
 * broadcasts and puts up the busy state. doInBackground then sends the request off the UI thread.
 * When the broadcast arrives, the receiver unregisters itself, takes down the busy state and looks
 * the template up in the store. Exactly one of activity and mapActivity is set, and screen() and
 * show() choose the branch for the screen that started the task.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.ZoneMapActivity;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * Asks the server for a screen that isn't cached and shows it when it arrives, with the busy
 * dialog up meanwhile. A screen the server marks must-show is shown by the screen's own receiver.
 */
public class NavigateTask extends AsyncTask<Void, Void, Void> {

	private final ZoneActivity activity;

	/**
	 * The map screen, when a map screen navigates (then activity is null).
	 */
	private final ZoneMapActivity mapActivity;

	private final String uiid;

	private final String parent;

	/**
	 * Waits for the screen; the server's refusal ends the wait.
	 */
	private final BroadcastReceiver arrival = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Any UIM_UPDATED for a different uiid is ignored. Any broadcast naming the
			// "fester.ui.get" request ends the wait, even one that answers another screen's
			// request.
			if (uiid.equals(intent.getStringExtra("uiid")) || "fester.ui.get".equals(intent.getStringExtra("request"))) {
				// Unregistering once removes the receiver from both filters it was registered
				// under, so no later broadcast triggers show again.
				context.unregisterReceiver(this);
				// After a refusal the store may hold no such template. show then only takes down
				// the busy state.
				show(((FNBZone) context.getApplicationContext()).getElementStore().getTemplate(uiid, parent, "task/navigate"));
			}
		}
	};

	public NavigateTask(final ZoneActivity activity, final String uiid, final String parent) {
		this.activity = activity;
		this.mapActivity = null;
		this.uiid = uiid;
		this.parent = parent;
	}

	public NavigateTask(final ZoneMapActivity activity, final String uiid, final String parent) {
		this.activity = null;
		this.mapActivity = activity;
		this.uiid = uiid;
		this.parent = parent;
	}

	@Override
	protected void onPreExecute() {
		// The receiver is registered on the application context so that it lives beyond any single
		// screen's window.
		final Context context = screen().getApplicationContext();
		// The same receiver is registered under two filters, so either an update or an error ends
		// the wait.
		context.registerReceiver(arrival, new Event.Filter(EventType.UIM_UPDATED));
		context.registerReceiver(arrival, new Event.Filter(EventType.DM_ERROR));
		if (mapActivity != null) {
			mapActivity.showFetchDialog();
			return;
		}
		activity.startConnecting();
	}

	@Override
	protected Void doInBackground(final Void... params) {
		((FNBZone) screen().getApplication()).sendRequest("fester.ui.get", uiid, new Parent(parent));
		return null;
	}

	/**
	 * Returns whichever screen constructed the task; the constructors leave the other one null.
	 */
	private Activity screen() {
		return activity == null ? mapActivity : activity;
	}

	private void show(final Template template) {
		if (mapActivity != null) {
			mapActivity.hideFetchDialog();
			// A null template or a must-show template only takes down the dialog; nothing is
			// displayed from here.
			if (template != null && !template.mustShow) {
				mapActivity.showTemplate(template);
			}
			return;
		}
		activity.resetConnecting();
		if (template != null && !template.mustShow) {
			activity.showTemplate(template, false);
		}
	}
}
