/*
 * Shows the progress bar through the provider in onPreExecute, on the UI thread, before the empty
 * background step. onPostExecute then broadcasts the loaded action with the widget id as its
 * extra, so the provider's receiver acts on that same widget. Neither callback runs until the task
 * is executed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import za.co.selvevo.connect.rmbpb.appwidget.FNBAppWidgetProvider;

/**
 * Loads a content widget's data: shows the widget's progress bar, then tells the provider that the
 * content is loaded (ACTION_APPWIDGET_CONTENT_LOADED for the widget id, sent to the provider's own
 * class), which hides the bar and shows the content. The providers hold their content themselves,
 * so there is nothing to fetch in between.
 */
public class ContentLoadTask extends AsyncTask<Void, Void, Void> {

	private final FNBAppWidgetProvider provider;

	private final Context context;

	private final int appWidgetId;

	public ContentLoadTask(final FNBAppWidgetProvider provider, final Context context, final int appWidgetId) {
		this.provider = provider;
		// Only the application context is held, not the caller's, for as long as the task runs.
		this.context = context.getApplicationContext();
		this.appWidgetId = appWidgetId;
	}

	@Override
	protected void onPreExecute() {
		provider.setProgressVisible(context, appWidgetId, true);
	}

	@Override
	protected Void doInBackground(final Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		// An explicit intent naming the class of the provider that started the task, so only that
		// provider class receives it.
		final Intent loaded = new Intent(context, provider.getClass());
		loaded.setAction("za.co.selvevo.connect.rmbpb.appwidget.ACTION_APPWIDGET_CONTENT_LOADED");
		loaded.putExtra("extra_appwidget_id", appWidgetId);
		context.sendBroadcast(loaded);
	}
}
