package com.exercise.AndroidBatteryWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Builds and pushes the complete widget view for one widget ID from a battery intent.
 */
public class WidgetAction {

	private static int batterylevel = 0;
	private static int status;

	public static void update(int widgetID, Context context, Intent intent) {

		status = intent.getIntExtra("status",
				BatteryManager.BATTERY_STATUS_UNKNOWN);
		batterylevel = intent.getIntExtra("level", 0);

		// If no level was given, read it from the sticky battery broadcast
		if (batterylevel == 0) {
			Intent batteryIntent = context.getApplicationContext()
					.registerReceiver(
							null,
							new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			batterylevel = batteryIntent.getIntExtra("level", -1);

			status = batteryIntent.getIntExtra("status",
					BatteryManager.BATTERY_STATUS_UNKNOWN);
		}

		SharedPreferences pref = context.getSharedPreferences("abw-setup", Context.MODE_PRIVATE);

		/*
		 * By using the RemoteViews and AppWidgetManager classes, realtime
		 * changing the image on the widget is possible.
		 */
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.androidbatterywidget_layout);

		
		// Update Text
		updateViews.setTextViewText(R.id.levelText, batterylevel + "%");
		
		String id = Integer.toString(widgetID);
		
		// Same key and default as in Configure, so a widget never configured shows its percentage.
		if (pref.getBoolean(id, true)) {
			updateViews.setViewVisibility(R.id.levelText, View.VISIBLE);
			Log.d("androidbatterywidget", "Making visible");
		} else {
			updateViews.setViewVisibility(R.id.levelText, View.INVISIBLE);
			Log.d("androidbatterywidget", "Making Not visible");
		}

		// Do black image first to initialise
		updateViews.setImageViewResource(R.id.imageView2, R.drawable.small_empty);
		
		// By clicking on the widget Image, the user can open configure
		// activity
		/*
		 * Key to the Configure intent is the widgetID, this allows a new activity
		 * for each widget and thus individual configuration for each widget.
		 */
		Intent configure_activity_intent = new Intent(context, Configure.class);
		configure_activity_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		// Putting the whole intent, extras included, into its data URI makes each widget's intent
		// distinct; otherwise FLAG_UPDATE_CURRENT would make all widgets share one PendingIntent
		// carrying the last widget's ID.
		configure_activity_intent.setData(Uri.parse(configure_activity_intent.toUri(Intent.URI_INTENT_SCHEME)));
		

		PendingIntent configure_intent = PendingIntent.getActivity(context, 0,
				configure_activity_intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Set intent to remoteviews class
		updateViews.setOnClickPendingIntent(R.id.imageView2, configure_intent);

		// If the battery is charging change image to charging image
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			updateViews.setImageViewResource(R.id.imageView2, R.drawable.small_usb);
		} else if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
			updateViews.setImageViewResource(R.id.imageView2, R.drawable.small_bolt);
		} else {
			updateViews.setImageViewResource(R.id.imageView2, R.drawable.small_empty);
		}
		
		// This makes sure the images update depending on the battery life
		if (batterylevel <= 100 && batterylevel >= 95) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_100);
		} else if (batterylevel <= 94 && batterylevel >= 90) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_90);
		} else if (batterylevel <= 89 && batterylevel >= 80) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_80);
		} else if (batterylevel <= 79 && batterylevel >= 70) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_70);
		} else if (batterylevel <= 69 && batterylevel >= 60) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_60);
		} else if (batterylevel <= 59 && batterylevel >= 50) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_50);
		} else if (batterylevel <= 49 && batterylevel >= 40) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_40);
		} else if (batterylevel <= 39 && batterylevel >= 30) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_30);
		} else if (batterylevel <= 29 && batterylevel >= 20) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_green_20);
		} else if (batterylevel <= 19 && batterylevel >= 15) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_15);
		} else if (batterylevel <= 14 && batterylevel >= 6) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_10);
		} else if (batterylevel <= 5 && batterylevel >= 0) {
			updateViews.setImageViewResource(R.id.ImageView1, R.drawable.small_5);
		}

		ComponentName thisWidget = new ComponentName(context,
				AndroidBatteryWidgetProvider.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		// Update widget for battery receiver
		manager.updateAppWidget(widgetID, updateViews);
	}
}
