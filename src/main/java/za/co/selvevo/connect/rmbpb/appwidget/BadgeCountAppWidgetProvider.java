/*
 * Shows a count badge on every placed instance of this widget and keeps the count in the private
 * "settings" preferences under "appwidget_badge_count_sms". Other code changes the count only by
 * broadcasting a SET or INCREMENT action through the two static senders. onReceive routes both to
 * updateBadgeCount, which redraws every instance and then stores the value. onUpdate also goes
 * through a SET broadcast carrying the stored count, so a system refresh redraws from that cache.
 * A tap on any instance broadcasts a start action back to this class, which opens
 * ZoneWelcomeActivity.
 */
package za.co.selvevo.connect.rmbpb.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import unnamed.StringUtils;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.ZoneWelcomeActivity;

/**
 * Implementation of App Widget functionality.
 */
public class BadgeCountAppWidgetProvider extends AppWidgetProvider {

	static private final String TAG = BadgeCountAppWidgetProvider.class.getSimpleName();

	static public void sendIncrementBroadcast(Context context) {
		Intent intent = new Intent("za.co.selvevo.connect.rmbpb.appwidget.BADGE_COUNT_SMS_INCREMENT");
		context.sendBroadcast(intent);
	}

	/**
	 * The count travels as a string extra and is shown as given, so a caller can pass text that is
	 * not a number.
	 */
	static public void sendSetBroadcast(Context context, String value) {
		Intent intent = new Intent("za.co.selvevo.connect.rmbpb.appwidget.BADGE_COUNT_SMS_SET");
		intent.putExtra("count", value);
		context.sendBroadcast(intent);
	}

	/**
	 * Returns "0" when nothing has been stored yet, and "0" hides the counter.
	 */
	static private String getBadgeCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return settings.getString("appwidget_badge_count_sms", "0");
	}

	static private void updateBadgeCount(Context context, String value) {
		String pkg = context.getPackageName();
		ComponentName cnm = new ComponentName(pkg, BadgeCountAppWidgetProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cnm);

		for(int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(pkg, R.layout.appwidget_badge_count);

            // Both empty text and "0" hide the counter instead of showing a blank or zero badge.
            if (StringUtils.isEmpty(value) || "0".equals(value)) {
                views.setViewVisibility(R.id.counter, View.INVISIBLE);
            } else {
                views.setViewVisibility(R.id.counter, View.VISIBLE);
                views.setTextViewText(R.id.counter, value);
            }

			// When user clicks on widget, open the app
			Intent intent = new Intent("za.co.selvevo.connect.rmbpb.appwidget.start");
			// Request code 0 and a single action give one PendingIntent shared by all instances;
			// FLAG_UPDATE_CURRENT keeps it and refreshes its intent.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent.setClass(context, BadgeCountAppWidgetProvider.class), PendingIntent.FLAG_UPDATE_CURRENT);

			views.setOnClickPendingIntent(R.id.appwidget_badge_count, pi);

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

		// Cache the value
	    SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("appwidget_badge_count_sms", value);
	    // commit writes synchronously, so an INCREMENT handled next reads this value and not the
	    // older one.
	    editor.commit();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		sendSetBroadcast(context, getBadgeCount(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the system widget broadcasts, such as the update that reaches
		// onUpdate; only the custom actions below are handled here.
		super.onReceive(context, intent);

		String action = intent.getAction();
		if (action != null) {
			Log.i(TAG, "Received " + intent);
			if (action.equals("za.co.selvevo.connect.rmbpb.appwidget.BADGE_COUNT_SMS_SET")) {
				updateBadgeCount(context, intent.getStringExtra("count"));

			} else if (action.equals("za.co.selvevo.connect.rmbpb.appwidget.BADGE_COUNT_SMS_INCREMENT")) {
				// With nothing stored, the default "0" is read, so the first increment shows 1.
				String value = getBadgeCount(context);

				// An integer string counts on, e.g. "4" becomes "5". SET accepts any text, and
				// text that is no number counts as 0, as an empty count shows.
				int count = 0;
				try {
					count = Integer.parseInt(value.trim());
				} catch (NumberFormatException e) {
				}
				updateBadgeCount(context, "" + (count + 1));

			} else if (action.equals("za.co.selvevo.connect.rmbpb.appwidget.start")) {
				Intent intentMain = new Intent(Intent.ACTION_MAIN);
				intentMain.setClass(context, ZoneWelcomeActivity.class);
				// A broadcast receiver has no activity task of its own, so the launch needs
				// FLAG_ACTIVITY_NEW_TASK.
				intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(intentMain);

			}

		}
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

}
