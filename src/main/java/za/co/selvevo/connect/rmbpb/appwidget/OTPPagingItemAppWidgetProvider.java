package za.co.selvevo.connect.rmbpb.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Implementation of App Widget functionality.
 */
public class OTPPagingItemAppWidgetProvider extends FNBPagingAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_otp_paging_item;
	}

	@Override
	protected final void showPage(Context context, int appWidgetId, int pageNumber) {
        RemoteViews views = getViews(context);

        views.setTextViewText(R.id.appwidget_paging_item_title, "OTP");

		// TODO: Sample data. Remove and implement.
		Spannable message = Spannable.Factory.getInstance().
			newSpannable("NBX Online Banking - Simple, Convenient, Secure. " +
				"17 Oct 9:45 Login OTP 52076703. Support No 1143595 Call Centre 087 000 0000");
		// Highlight the OTP digits
		message.setSpan(new ForegroundColorSpan(Color.BLUE),
			70, 79, 0);
        // The span covers fixed character offsets 70 to 79 of the text above, so editing the text
        // moves the highlight. The end offset must stay within the text length.
        views.setTextViewText(R.id.appwidget_paging_item_bottom, message);

		// Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
