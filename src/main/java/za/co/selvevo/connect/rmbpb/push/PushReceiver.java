/*
 * Forwards the three cloud-messaging actions (registration, receive and retry) to C2DMReceiver,
 * which acquires the wake lock and handles each intent on its service worker thread. Each
 * forwarded broadcast is answered with RESULT_OK, and every other action is ignored.
 */
package za.co.selvevo.connect.rmbpb.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LogUtil;

public class PushReceiver extends BroadcastReceiver {

	private static final String logTag = PushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.debug(logTag, "onReceive [" + context + "][" + intent.getAction() + "]");

		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			C2DMReceiver.acquireWakeLockAndStart(context, intent);
			setResult(Activity.RESULT_OK, null, null);

		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			C2DMReceiver.acquireWakeLockAndStart(context, intent);
			setResult(Activity.RESULT_OK, null, null);

		} else if ("com.google.android.c2dm.intent.RETRY".equals(intent.getAction())) {
			C2DMReceiver.acquireWakeLockAndStart(context, intent);
			setResult(Activity.RESULT_OK, null, null);
		}
	}

}
