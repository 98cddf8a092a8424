/*
 * Receives call event broadcasts and forwards each to a static handler on TemplateCallViewActivity
 * with the event's extras; unknown actions are only logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Hands the phone's events (answered, rejected, hung up, quality) to the call screen.
 */
public class CallReceiver extends BroadcastReceiver {

	private final TemplateCallViewActivity activity;

	public CallReceiver(final TemplateCallViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		LogUtil.debug(TemplateCallViewActivity.getLogTag(), "event [" + action + "]");
		if (EventType.PHONE_ANSWERED.eventName.equals(action)) {
			// Without a start extra the call counts as answered now, so the duration starts from
			// the moment of receipt.
			TemplateCallViewActivity.onAnswered(activity, intent.getLongExtra("start", System.currentTimeMillis()));
		} else if (EventType.PHONE_REJECTED.eventName.equals(action)) {
			// The cause extra may be absent, which passes null to onRejected.
			TemplateCallViewActivity.onRejected(activity, intent.getStringExtra("cause"));
		} else if (EventType.PHONE_HUNGUP.eventName.equals(action)) {
			TemplateCallViewActivity.onHungUp(activity);
		} else if (EventType.PHONE_QUALITY.eventName.equals(action)) {
			// A missing latency arrives as Integer.MAX_VALUE.
			TemplateCallViewActivity.showSignalQuality(activity, intent.getIntExtra("latency", Integer.MAX_VALUE));
		}
	}
}
