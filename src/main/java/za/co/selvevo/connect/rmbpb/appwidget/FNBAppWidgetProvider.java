/*
 * Base for widgets that load content in the background and then draw it. onUpdate, and a tap on
 * the refresh button, start a ContentLoadTask for the widget id. A CONTENT_LOADED broadcast
 * carrying that id hides the progress bar, rebinds refresh and calls the subclass's showContent.
 * All drawing goes through one RemoteViews per provider instance from getViews, so changes made by
 * earlier calls stay in it and are sent again with each update.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import unnamed.ContentLoadTask;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Implementation of App Widget functionality.
 */
public abstract class FNBAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Built lazily by getViews from getLayoutId and reused for every widget id this instance
	 * draws.
	 */
	private RemoteViews cachedViews = null;

	abstract protected int getLayoutId();

	abstract protected void showContent(Context context, int appWidgetId);

	public final void setProgressVisible(Context context, int appWidgetId, boolean visible) {
        RemoteViews views = getViews(context);

        views.setViewVisibility(R.id.appwidget_progressbar, visible ? View.VISIBLE : View.INVISIBLE);

		// Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	protected final RemoteViews getViews(Context context) {
		if (cachedViews == null)
			cachedViews = new RemoteViews(context.getPackageName(), getLayoutId());
	    return cachedViews;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			loadContentAsync(context, appWidgetId);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();
		if ("za.co.selvevo.connect.rmbpb.appwidget.ACTION_APPWIDGET_CONTENT_LOAD".equals(action)) {
			// A missing extra reads as widget id 0.
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
			// Rebinds refresh before starting the load, so the views pushed in the meantime still
			// carry this id's refresh intent.
			bindRefreshButton(context, appWidgetId);
			loadContentAsync(context, appWidgetId);

		} else if ("za.co.selvevo.connect.rmbpb.appwidget.ACTION_APPWIDGET_CONTENT_LOADED".equals(action)) {
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
			// Hides the progress bar before showContent draws, so the loaded content goes out with
			// the bar already hidden.
			setProgressVisible(context, appWidgetId, false);
			bindRefreshButton(context, appWidgetId);
			showContent(context, appWidgetId);

		}
	}

	private void bindRefreshButton(Context context, int appWidgetId) {
		Intent intentRefresh = new Intent(context, getClass());
		intentRefresh.putExtra("extra_appwidget_id", appWidgetId);
		intentRefresh.setAction("za.co.selvevo.connect.rmbpb.appwidget.ACTION_APPWIDGET_CONTENT_LOAD");

		RemoteViews views = getViews(context);

		// Using the widget id as request code gives each widget its own PendingIntent, because
		// extras are ignored when intents are matched; FLAG_CANCEL_CURRENT replaces the old one
		// with a fresh intent.
		PendingIntent brefresh = PendingIntent.getBroadcast(context, appWidgetId, intentRefresh, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_button_refresh, brefresh);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private void loadContentAsync(Context context, int appWidgetId) {
		// A new task is created on each call, so each widget id and each refresh gets its own
		// task.
		ContentLoadTask loadTask = new ContentLoadTask(this, context, appWidgetId);
		loadTask.execute();
	}

}
