/*
 * Searches a contact list's adapter and shows the result. run is meant for a worker thread. It
 * computes the matches on the calling thread, then switches to the UI thread to update the adapter
 * and broadcast whether anything matched. Subclasses change only find, as NumberSearchTask does
 * for digits.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSContactsViewActivity;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * Narrows a contact list to the rows the text finds: found on the search worker, shown on the UI
 * thread, and told to the screen as CT_FOUND_MATCH or, when nothing is found, CT_NO_MATCH.
 */
public class SearchTask implements Runnable {

	private final Activity activity;

	protected final SearchableAdapter adapter;

	protected final String text;

	public SearchTask(final TemplateContactsViewActivity activity, final SearchableAdapter adapter, final String text) {
		// The cast picks the protected constructor, so both public constructors share one body.
		this((Activity) activity, adapter, text);
	}

	public SearchTask(final TemplateSMSContactsViewActivity activity, final SearchableAdapter adapter, final String text) {
		this((Activity) activity, adapter, text);
	}

	protected SearchTask(final Activity activity, final SearchableAdapter adapter, final String text) {
		this.activity = activity;
		this.adapter = adapter;
		this.text = text;
	}

	/**
	 * The default search is by text; subclasses override only this step.
	 */
	protected List find() {
		return adapter.find(text);
	}

	@Override
	public final void run() {
		// This runs on whatever thread calls run, so the search stays off the UI thread.
		final List rows = find();
		// The adapter is changed only on the UI thread, which the ListView that shows it requires.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.show(rows);
				// The broadcast is limited to this app's package. An empty result sends
				// CT_NO_MATCH and any other result sends CT_FOUND_MATCH.
				activity.sendBroadcast(new Event(rows.isEmpty() ? EventType.CT_NO_MATCH : EventType.CT_FOUND_MATCH)
						.setPackage(activity.getPackageName()));
			}
		});
	}
}
