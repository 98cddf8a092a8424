/*
 * Turns the connection manager's broadcasts into calls on FNBZone's static helpers. Each action
 * string is compared in turn and only the first match acts, so an unknown action does nothing.
 * Connection states become a notification with a matching icon and label. Events and foreground
 * changes are passed on with their extras, and phone broadcasts set or reset call state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;

/**
 * Takes the connection, navigation and phone events for {@link FNBZone}: the status notification,
 * the idle clock and the call latency.
 */
public class ZoneEventReceiver extends BroadcastReceiver {

	private final FNBZone zone;

	public ZoneEventReceiver(final FNBZone zone) {
		this.zone = zone;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (EventType.CM_ONLINE.eventName.equals(action)) {
			FNBZone.postNotification(zone, R.drawable.online, "Online", FNBZone.getTargetActivity(zone));
		} else if (EventType.CM_OFFLINE.eventName.equals(action)) {
			FNBZone.postNotification(zone, R.drawable.offline, "Offline", FNBZone.getTargetActivity(zone));
		} else if (EventType.CM_CONNECTING.eventName.equals(action)) {
			FNBZone.postNotification(zone, R.drawable.connecting, "Connecting", FNBZone.getTargetActivity(zone));
		} else if (EventType.CM_DISCONNECTED.eventName.equals(action)) {
			// A disconnect posts no notification here; FNBZone.onDisconnected handles it.
			FNBZone.onDisconnected(zone);
		} else if (ActionType.getAction(ActionType.CM_EVENT).equals(action)) {
			FNBZone.postEvent(zone, intent.getStringExtra("type"), intent.getStringExtra("value"));
		} else if (EventType.NM_START.eventName.equals(action) || EventType.NM_TOUCHED.eventName.equals(action)) {
			FNBZone.onTouched(zone);
		} else if (EventType.NM_FOREGROUND.eventName.equals(action) || EventType.NM_BACKGROUND.eventName.equals(action)) {
			// One branch serves both events: the boolean is true only for NM_FOREGROUND.
			FNBZone.postActive(zone, EventType.NM_FOREGROUND.eventName.equals(action), intent.getStringExtra("clazz"));
		} else if (EventType.PHONE_QUALITY.eventName.equals(action)) {
			// A broadcast without a latency extra yields Integer.MAX_VALUE, the worst possible
			// value.
			FNBZone.setLatency(zone, intent.getIntExtra("latency", Integer.MAX_VALUE));
		} else if (EventType.PHONE_STOPPED.eventName.equals(action)) {
			FNBZone.resetConnectNumber(zone);
		}
	}
}
