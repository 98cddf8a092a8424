/*
 * Fills a wallet widget that has no paging. After the load, showContent sets a title with a fixed
 * balance and four action labels in the left column, then pushes the views to the widget id.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Implementation of App Widget functionality.
 */
public class WalletAppWidgetProvider extends FNBAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		// The layout must define the list title and all four left rows set below.
		return R.layout.appwidget_wallet;
	}

	@Override
	protected final void showContent(Context context, int appWidgetId) {
        RemoteViews views = getViews(context);

        views.setTextViewText(R.id.appwidget_paging_list_title, "Wallet: R428");

        // TODO: Sample data. Remove and implement.
        views.setTextViewText(R.id.appwidget_left1, "Pay Someone");
    	views.setTextViewText(R.id.appwidget_left2, "Transfer Money");
        views.setTextViewText(R.id.appwidget_left3, "Bump Money");
        views.setTextViewText(R.id.appwidget_left4, "Buy Prepaid");

		// Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
