/*
 * Adds previous and next paging to the loading widgets. When content is loaded, showContent binds
 * the buttons and shows page 0. Each button press reads the stored page for its widget id and
 * steps it by one, with no lower or upper bound. It then rebinds the buttons, saves the new number
 * and asks the subclass to draw it through showPage. Page numbers live in a static map keyed by
 * widget id, and entries are cleared for ids the system deletes.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.HashMap;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Implementation of App Widget functionality.
 */
public abstract class FNBPagingAppWidgetProvider extends FNBAppWidgetProvider {

	/**
	 * Static, so the page survives across provider instances in the same process; keys and values
	 * are boxed ints.
	 */
	private static HashMap pageByWidgetId = new HashMap();

	private void bindPagingButtons(Context context, int appWidgetId, int pageNumber) {
        RemoteViews views = getViews(context);
		Intent intentPrev = new Intent(context, getClass());
		Intent intentNext = new Intent(context, getClass());

		intentPrev.setAction("za.co.selvevo.connect.rmbpb.appwidget.ACTION_APPWIDGET_PAGE_PREVIOUS");
		intentPrev.putExtra("extra_appwidget_id", appWidgetId);
		intentNext.setAction("za.co.selvevo.connect.rmbpb.appwidget.ACTION_APPWIDGET_PAGE_NEXT");
		intentNext.putExtra("extra_appwidget_id", appWidgetId);

		// Both intents share the widget id as request code but differ in action, so they stay two
		// separate PendingIntents.
		PendingIntent bprev = PendingIntent.getBroadcast(context, appWidgetId, intentPrev, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent bnext = PendingIntent.getBroadcast(context, appWidgetId, intentNext, PendingIntent.FLAG_CANCEL_CURRENT);

		views.setOnClickPendingIntent(R.id.appwidget_button_prev, bprev);
		views.setOnClickPendingIntent(R.id.appwidget_button_next, bnext);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Save the page that we're on
        pageByWidgetId.put(appWidgetId, pageNumber);
	}

	abstract protected void showPage(Context context, int appWidgetId, int pageNumber);

	@Override
	protected final void showContent(Context context, int appWidgetId) {
        // Loaded content always starts at the first page
        Integer pageNumber = 0;

        // Bind the buttons
		bindPagingButtons(context, appWidgetId, (pageNumber != null) ? pageNumber.intValue() : 0);

		// Show the data
		showPage(context, appWidgetId, (pageNumber != null) ? pageNumber.intValue() : 0);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		for (int appWidgetId : appWidgetIds) {
			pageByWidgetId.remove(appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();
		if ("za.co.selvevo.connect.rmbpb.appwidget.ACTION_APPWIDGET_PAGE_PREVIOUS".equals(action)) {
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
	        Integer pageNumber = (Integer) pageByWidgetId.get(appWidgetId);
	        // An id with no saved page counts as page 0, so previous then gives -1 and next gives
	        // 1.
	        if (pageNumber == null) pageNumber = 0;
	        pageNumber--;

			// Binding also saves the new page, so the following press steps on from it.
			bindPagingButtons(context, appWidgetId, pageNumber);
	        showPage(context, appWidgetId, pageNumber);

		} else if ("za.co.selvevo.connect.rmbpb.appwidget.ACTION_APPWIDGET_PAGE_NEXT".equals(action)) {
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
	        Integer pageNumber = (Integer) pageByWidgetId.get(appWidgetId);
	        if (pageNumber == null) pageNumber = 0;
	        pageNumber++;

			bindPagingButtons(context, appWidgetId, pageNumber);
			showPage(context, appWidgetId, pageNumber);
		}
	}

}
