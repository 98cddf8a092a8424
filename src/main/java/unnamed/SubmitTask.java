package unnamed;

import android.os.AsyncTask;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * Sends a screen's forms to the server under the id of the button that submits them; the busy
 * dialog shows until the reply.
 */
public class SubmitTask extends AsyncTask<Void, Void, Void> {

	final ZoneActivity activity;

	final String uiid;

	final String parent;

	Form[] forms;

	public SubmitTask(final ZoneActivity activity, final String uiid, final String parent) {
		this.activity = activity;
		this.uiid = uiid;
		this.parent = parent;
	}

	@Override
	protected void onPreExecute() {
		activity.startConnecting();
		forms = ZoneActivity.getFormsOf(activity);
	}

	@Override
	protected Void doInBackground(final Void... params) {
		((FNBZone) activity.getApplication()).submitForms(uiid, null, new Parent(parent), forms);
		return null;
	}
}
