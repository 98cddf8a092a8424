/*
 * Fills a paged accounts list widget. The paging base class works out the page number from the
 * previous and next buttons and calls showPage, which writes a title, three left-hand names and
 * two right-hand amounts per row into the shared cached views, then pushes them to that one widget
 * id. Only the parity of the page number chooses between two fixed sets of rows.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Implementation of App Widget functionality.
 */
public class AccountsListAppWidgetProvider extends FNBPagingAppWidgetProvider {

	/**
	 * Layout that FNBAppWidgetProvider.getViews inflates once per provider instance; every text
	 * view id set in showPage must exist in it.
	 */
	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_accounts_list;
	}

	@Override
	protected final void showPage(Context context, int appWidgetId, int pageNumber) {
        RemoteViews views = getViews(context);

        views.setTextViewText(R.id.appwidget_paging_list_title, "Accounts");

        // TODO: Sample data. Remove and implement.
        if (pageNumber % 2 == 0) {
            // Even pages show this first set, such as 0 right after a load or 2 after two presses
            // of next.
            views.setTextViewText(R.id.appwidget_left1, "Money Market Account");
            views.setTextViewText(R.id.appwidget_left2, "Supersave Account");
            views.setTextViewText(R.id.appwidget_left3, "NBX Gold Cheque Account");

            views.setTextViewText(R.id.appwidget_right_top_left1, "R53.12");
            views.setTextViewText(R.id.appwidget_right_bottom_left1, "R212.12");

            views.setTextViewText(R.id.appwidget_right_top_left2, "R123.12");
            views.setTextViewText(R.id.appwidget_right_bottom_left2, "R322.12");

            views.setTextViewText(R.id.appwidget_right_top_left3, "R236.12");
            views.setTextViewText(R.id.appwidget_right_bottom_left3, "R533.12");
        } else {
            // Odd pages show this set; Java's remainder keeps the sign, so page -1 after one press
            // of previous gives -1 % 2 == -1 and lands here too.
            views.setTextViewText(R.id.appwidget_left1, "NBX Gold Cheque Account");
            views.setTextViewText(R.id.appwidget_left2, "NBX Silver Credit Account");
            views.setTextViewText(R.id.appwidget_left3, "0870000001");

            views.setTextViewText(R.id.appwidget_right_top_left1, "R12.12");
            views.setTextViewText(R.id.appwidget_right_bottom_left1, "R2312.12");

            views.setTextViewText(R.id.appwidget_right_top_left2, "R123.12");
            views.setTextViewText(R.id.appwidget_right_bottom_left2, "R3322.12");

            views.setTextViewText(R.id.appwidget_right_top_left3, "R236.12");
            views.setTextViewText(R.id.appwidget_right_bottom_left3, "R533.12");
        }

		// Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
