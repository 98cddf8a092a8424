/*
 * Closes the call screen two seconds after a rejection. The wait runs on a background thread and
 * the close runs on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Leaves "Call Rejected" on the call screen for two seconds, then closes it.
 */
public class RejectedCallTask extends AsyncTask<Void, Void, Void> {

	private final TemplateCallViewActivity activity;

	public RejectedCallTask(final TemplateCallViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(final Void... unused) {
		try {
			// Sleeping here keeps the UI thread free. An interrupt only ends the wait early, and
			// the screen still closes.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Void unused) {
		// onPostExecute runs on the UI thread, where finishing the activity is allowed.
		activity.finish();
	}
}
