/*
 * Runs the template's form-control setup off the UI thread, then shows the template on the UI
 * thread once that finishes.
 */
package unnamed;

import android.os.AsyncTask;

import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * Readies a template whose form controls don't hold yet, then shows it.
 */
public class TemplateLoadTask extends AsyncTask<Void, Void, Void> {

	private final ZoneActivity activity;

	private final Template template;

	public TemplateLoadTask(final ZoneActivity activity, final Template template) {
		this.activity = activity;
		this.template = template;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		template.applyFormControls(activity);
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		// onPostExecute runs on the UI thread only after doInBackground has returned, so
		// showTemplate never sees a half-applied template.
		activity.showTemplate(template, true);
	}
}
