/*
 * An AsyncTask that gathers a screen's forms on the UI thread and submits them from a background
 * thread. It serves either a ZoneActivity or a ZoneMapActivity, whichever constructor set.
 */
package unnamed;

import android.os.AsyncTask;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.ZoneMapActivity;

/**
 * Sends a screen's forms to the server under the id of the button that submits them; the busy
 * dialog shows until the reply.
 */
public class SubmitTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Null when the map constructor ran. The fields are package-visible so subclasses can read
	 * them.
	 */
	final ZoneActivity activity;

	/**
	 * The map screen, when the forms are a map screen's (then activity is null).
	 */
	final ZoneMapActivity mapActivity;

	final String uiid;

	final String parent;

	/**
	 * Filled in onPreExecute and read in doInBackground; a subclass may replace it in between.
	 */
	Form[] forms;

	public SubmitTask(final ZoneActivity activity, final String uiid, final String parent) {
		this.activity = activity;
		this.mapActivity = null;
		this.uiid = uiid;
		this.parent = parent;
	}

	public SubmitTask(final ZoneMapActivity activity, final String uiid, final String parent) {
		this.activity = null;
		this.mapActivity = activity;
		this.uiid = uiid;
		this.parent = parent;
	}

	@Override
	protected void onPreExecute() {
		if (mapActivity != null) {
			mapActivity.showFetchDialog();
			forms = mapActivity.getForms();
			// The map screen returns early, so startConnecting is never called for it.
			return;
		}
		activity.startConnecting();
		forms = ZoneActivity.getFormsOf(activity);
	}

	@Override
	protected Void doInBackground(final Void... params) {
		((FNBZone) (activity == null ? mapActivity : activity).getApplication()).submitForms(uiid, null, new Parent(parent), forms);
		return null;
	}
}
