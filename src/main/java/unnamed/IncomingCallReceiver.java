/*
 * Closes the incoming-call screen on a hangup broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.selvevo.connect.rmbpb.gui.IncomingCall;

/**
 * Closes the incoming-call screen when the caller hangs up (PHONE_HUNGUP).
 */
public class IncomingCallReceiver extends BroadcastReceiver {

	private final IncomingCall activity;

	public IncomingCallReceiver(final IncomingCall activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The intent isn't inspected: every broadcast this receiver gets hangs the screen up, so
		// what it is registered for decides when.
		IncomingCall.hangUp(activity);
	}
}
