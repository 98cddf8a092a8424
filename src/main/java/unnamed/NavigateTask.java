package unnamed;

import android.os.AsyncTask;
import android.os.SystemClock;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.ZoneMapActivity;

/**
 * Asks the server for a screen that isn't cached, waits for it while the busy dialog shows, then
 * shows it.
 */
public class NavigateTask extends AsyncTask<Void, Void, Template> {

	/**
	 * How long to wait for the screen, in milliseconds.
	 */
	static final long TIMEOUT = 30000;

	private final ZoneActivity activity;

	/**
	 * The map screen, when a map screen navigates (then activity is null).
	 */
	private final ZoneMapActivity mapActivity;

	private final String uiid;

	private final String parent;

	public NavigateTask(final ZoneActivity activity, final String uiid, final String parent) {
		this.activity = activity;
		this.mapActivity = null;
		this.uiid = uiid;
		this.parent = parent;
	}

	public NavigateTask(final ZoneMapActivity activity, final String uiid, final String parent) {
		this.activity = null;
		this.mapActivity = activity;
		this.uiid = uiid;
		this.parent = parent;
	}

	@Override
	protected void onPreExecute() {
		if (mapActivity != null) {
			mapActivity.showFetchDialog();
			return;
		}
		activity.startConnecting();
	}

	@Override
	protected Template doInBackground(final Void... params) {
		final FNBZone zone = (FNBZone) (activity == null ? mapActivity : activity).getApplication();
		zone.sendRequest("fester.ui.get", uiid, new Parent(parent));
		final long end = System.currentTimeMillis() + TIMEOUT;
		Template template = null;
		while (template == null && System.currentTimeMillis() < end) {
			template = zone.getElementStore().getTemplate(uiid, parent, "task/navigate");
			if (template == null) {
				SystemClock.sleep(100);
			}
		}
		return template;
	}

	@Override
	protected void onPostExecute(final Template template) {
		if (mapActivity != null) {
			mapActivity.hideFetchDialog();
			if (template != null) {
				mapActivity.showTemplate(template);
			}
			return;
		}
		activity.resetConnecting();
		if (template != null) {
			activity.showTemplate(template, false);
		}
	}
}
