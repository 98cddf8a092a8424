/*
 * Watches the phone's call state and hangs up the screen's call when a phone call goes off hook.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Ends the call on the screen when the user takes a phone call (GSM) during it.
 */
public class CallPhoneStateListener extends PhoneStateListener {

	private final TemplateCallViewActivity activity;

	public CallPhoneStateListener(final TemplateCallViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(final int state, final String incomingNumber) {
		LogUtil.debug(TemplateCallViewActivity.getLogTag(), "phone state [" + state + "]");
		// Only OFFHOOK acts; ringing and idle states are logged and ignored, so an unanswered
		// incoming call keeps this call going.
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			TemplateCallViewActivity.hangUpCall(activity);
		}
	}
}
