/*
 * Fills a nearest-ATM widget that has no paging. Once the base class handles the loaded broadcast,
 * showContent writes a title, a place name and a multi-line address into the shared views and
 * pushes them to the widget id.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Implementation of App Widget functionality.
 */
public class NearestATMAppWidgetProvider extends FNBAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_nearest_atm;
	}

	@Override
	protected final void showContent(Context context, int appWidgetId) {
        RemoteViews views = getViews(context);

        views.setTextViewText(R.id.appwidget_paging_item_title, "You nearest ATM");

        // TODO: Sample data. Remove and implement.
    	views.setTextViewText(R.id.appwidget_paging_item_top, "Sample Mall");
    	// The line breaks in this text split the address over several lines of the bottom view.
    	views.setTextViewText(R.id.appwidget_paging_item_bottom, "Shop 1 Sample Mall \nCnr First & Second Str. \n" +
    			"Sample Central \nSample City\nSample Province");

		// Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the base handling runs here: the load and loaded actions, plus the system widget
		// broadcasts.
		super.onReceive(context, intent);
	}

}
