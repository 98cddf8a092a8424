/*
 * Dispatches each broadcast by comparing its action with each EventType's eventName. Connection
 * events drive the offline and fetch dialogs, data and screen updates refresh or replace the
 * screen, and phone events reach the call handling. Most branches hide the fetch dialog first.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneMapActivity;

/**
 * Hands the events a map screen registers for to the screen, as ActivityEventReceiver does for the
 * other screens.
 */
public class EventReceiver extends BroadcastReceiver {

	private final ZoneMapActivity activity;

	public EventReceiver(final ZoneMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		LogUtil.debug(ZoneMapActivity.getLogTag(), "event [" + action + "]");
		if (EventType.CM_ONLINE.eventName.equals(action)) {
			ZoneMapActivity.dismissOfflineDialog();
			activity.hideFetchDialog();
		} else if (EventType.CM_ERROR.eventName.equals(action)) {
			activity.hideFetchDialog();
			// A CM_ERROR whose code is CONNECTION_LOST shows the offline dialog. Any other code,
			// including a missing one read as 0, goes to onError with the request name.
			if (intent.getIntExtra("code", 0) == ActivityEventReceiver.CONNECTION_LOST) {
				activity.showOfflineDialog(intent.getStringExtra("message"));
			} else {
				activity.onError(intent.getStringExtra("request"), intent.getIntExtra("code", 0), intent.getStringExtra("message"));
			}
		} else if (EventType.CM_DISCONNECTED.eventName.equals(action)) {
			activity.onDisconnected();
		} else if (EventType.UIM_UPDATED.eventName.equals(action)) {
			// A screen the server says must be shown replaces this one.
			final String uiid = intent.getStringExtra("uiid");
			final Template template = uiid == null ? null
					: ((FNBZone) activity.getApplication()).getElementStore().getTemplate(uiid, "", "event/updated");
			if (template != null && template.mustShow) {
				activity.hideFetchDialog();
				activity.showTemplate(template);
			}
		} else if (EventType.DM_UPDATED.eventName.equals(action)) {
			activity.hideFetchDialog();
			ZoneMapActivity.onDataUpdated(intent.getStringArrayExtra("keys"));
		} else if (EventType.DM_ERROR.eventName.equals(action)) {
			activity.hideFetchDialog();
			activity.onError(intent.getStringExtra("request"), intent.getIntExtra("code", 0), intent.getStringExtra("message"));
		} else if (EventType.IMAGES_UPDATED.eventName.equals(action)) {
			activity.onImageUpdated(intent.getStringExtra("key"));
		} else if (EventType.PHONE_INCOMING.eventName.equals(action)) {
			activity.onIncomingCall(intent.getStringExtra("number"));
		} else if (EventType.PHONE_QUALITY.eventName.equals(action)) {
			// Without a latency extra, Integer.MAX_VALUE is passed, the largest possible latency.
			ZoneMapActivity.setSignalQuality(activity, intent.getIntExtra("latency", Integer.MAX_VALUE));
		}
	}
}
