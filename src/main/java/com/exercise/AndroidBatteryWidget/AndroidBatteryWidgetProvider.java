package com.exercise.AndroidBatteryWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home screen's entry point: on each host update it starts the service that draws every
 * widget from the battery broadcasts.
 */
public class AndroidBatteryWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// The intent carries no widget ids or extras; the service redraws every widget itself, so
		// repeated host updates only restart it.
		context.startService(new Intent(context, MyBatteryReceiver.class));
	}
}
