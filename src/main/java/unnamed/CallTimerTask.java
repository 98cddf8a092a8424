/*
 * Scheduled on a Timer, each run moves itself onto the UI thread before refreshing the shown
 * duration.
 */
package unnamed;

import android.os.Looper;

import java.util.TimerTask;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * A tick of the call's duration: the timer's thread hands it to the screen's thread, which shows
 * the time.
 */
public class CallTimerTask extends TimerTask {

	private final TemplateCallViewActivity activity;

	public CallTimerTask(final TemplateCallViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Off the main thread it posts itself with runOnUiThread, and that second run takes this
		// branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			TemplateCallViewActivity.refreshDuration(activity);
		} else {
			activity.runOnUiThread(this);
		}
	}
}
