/*
 * Fills a paged messages widget with a title, a top line and a body. The page number is appended
 * to both texts, so each press of previous or next shows a visibly different item.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Implementation of App Widget functionality.
 */
public class MessagesAppWidgetProvider extends FNBPagingAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_messages;
	}

	@Override
	protected final void showPage(Context context, int appWidgetId, int pageNumber) {
        RemoteViews views = getViews(context);

        views.setTextViewText(R.id.appwidget_paging_item_title, "Messages");

        // TODO: Sample data. Remove and implement.
        views.setTextViewText(R.id.appwidget_paging_item_top, "0870000002" + pageNumber);
    	// Page 2, for example, ends the top line with "2" and the body with two spaces and "2";
    	// page -1 appends "-1".
    	views.setTextViewText(R.id.appwidget_paging_item_bottom, "This is the message content. This is the message " +
    			"content. This is the message content.  " + pageNumber);

		// Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
