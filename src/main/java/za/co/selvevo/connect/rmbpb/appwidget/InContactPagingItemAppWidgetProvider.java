/*
 * Fills a paged single-item widget titled "inContact" with one fixed message. showPage ignores the
 * page number, so previous and next redraw the same text while the base class still counts pages.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Implementation of App Widget functionality.
 */
public class InContactPagingItemAppWidgetProvider extends FNBPagingAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		// The layout that getViews inflates; it must contain the item title and bottom text views
		// set below.
		return R.layout.appwidget_incontact_paging_item;
	}

	@Override
	protected final void showPage(Context context, int appWidgetId, int pageNumber) {
        RemoteViews views = getViews(context);

        views.setTextViewText(R.id.appwidget_paging_item_title, "inContact");

        // TODO: Sample data. Remove and implement.
    	views.setTextViewText(R.id.appwidget_paging_item_bottom, "NBX :-) R255.00 paid from cheq a/c..000001." +
    			" Avail R2693. Ref.Rates And Taxes. 17Oct 09:41");

		// Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
