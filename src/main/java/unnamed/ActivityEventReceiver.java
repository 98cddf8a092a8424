/*
 * Receives the broadcasts a ZoneActivity registers for and maps each action to a call on that
 * screen: connection state, template and data updates, images, incoming calls and signal quality.
 * Most branches first clear the screen's connecting state, so a reply from the server ends its
 * waiting indicator. Actions it does not know are logged and ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * Hands the events a screen registers for to the screen.
 */
public class ActivityEventReceiver extends BroadcastReceiver {

	/**
	 * The code of a CM_ERROR that tells of a lost connection.
	 */
	static final int CONNECTION_LOST = 999;

	private final ZoneActivity activity;

	public ActivityEventReceiver(final ZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		LogUtil.debug(ZoneActivity.getLogTag(), "event [" + action + "]");
		// Going online closes the active dialog before clearing the connecting state.
		if (EventType.CM_ONLINE.eventName.equals(action)) {
			ZoneActivity.dismissActiveDialog();
			activity.resetConnecting();
		} else if (EventType.CM_ERROR.eventName.equals(action)) {
			activity.resetConnecting();
			// A missing code reads as 0, so only an explicit 999 opens the offline dialog; every
			// other code goes to the general error handler.
			if (intent.getIntExtra("code", 0) == CONNECTION_LOST) {
				activity.showOfflineDialog(intent.getStringExtra("message"));
			} else {
				ZoneActivity.onErrorOf(activity, intent.getStringExtra("message"));
			}
		} else if (EventType.CM_DISCONNECTED.eventName.equals(action)) {
			activity.onDisconnected();
		} else if (EventType.UIM_UPDATED.eventName.equals(action)) {
			// A screen the server says must be shown replaces this one.
			final String uiid = intent.getStringExtra("uiid");
			// A null uiid skips the store lookup; a template is shown only when it is found and
			// flagged mustShow, with the connecting state cleared first.
			final Template template = uiid == null ? null
					: ((FNBZone) activity.getApplication()).getElementStore().getTemplate(uiid, "", "event/updated");
			if (template != null && template.mustShow) {
				activity.resetConnecting();
				activity.showTemplate(template, false);
			}
		} else if (EventType.UIM_TABS.eventName.equals(action)) {
			// The server's tabs changed: the tab bar shows them again.
			ZoneActivity.bindTemplateOf(activity);
		} else if (EventType.DM_UPDATED.eventName.equals(action)) {
			activity.resetConnecting();
			ZoneActivity.onDataUpdatedOf(activity, intent.getStringArrayExtra("keys"));
		} else if (EventType.DM_ERROR.eventName.equals(action)) {
			activity.resetConnecting();
			activity.showErrorPage(intent.getStringExtra("request"), intent.getIntExtra("code", 0), intent.getStringExtra("message"));
		} else if (EventType.IMAGES_UPDATED.eventName.equals(action)) {
			ZoneActivity.onImageUpdatedOf(activity, intent.getStringExtra("key"));
		} else if (EventType.PHONE_INCOMING.eventName.equals(action)) {
			activity.onIncomingCall(intent.getStringExtra("number"));
		} else if (EventType.PHONE_QUALITY.eventName.equals(action)) {
			// A missing latency arrives as Integer.MAX_VALUE.
			ZoneActivity.updateSignalOf(activity, intent.getIntExtra("latency", Integer.MAX_VALUE));
		}
	}
}
