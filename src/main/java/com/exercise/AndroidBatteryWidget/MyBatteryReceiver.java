/*
 * Runs as a started, unbound service whose job is to keep one BroadcastReceiver registered for
 * ACTION_BATTERY_CHANGED. On each battery broadcast that has extras, it gets all widget IDs of
 * AndroidBatteryWidgetProvider and passes each one, with the broadcast intent, to
 * WidgetAction.update. The receiver is registered in onCreate and onStartCommand, and onDestroy
 * unregisters it. START_STICKY asks the system to recreate the service after it is killed.
 */
package com.exercise.AndroidBatteryWidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class MyBatteryReceiver extends Service {

	private int status;
	private int batterylevel = 0;
	
	int widgetID;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers use startService and stopService.
		return null;
	}

	BroadcastReceiver myReceiver = null;

	/**
	 * Registers or unregisters the receiver that updates every widget
	 * whenever the battery state changes.
	 */
	private void enableBatteryReceiver(boolean enabled) {
		Log.d("androidbatterywidget", "Enabling Battery Receiver");
		if (enabled) {
			// The null check stops repeated start commands from registering a second receiver.
			if (myReceiver == null) {

				myReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						Log.d("androidbatterywidget", "Updating");
						// Updates the status of battery
						status = intent.getIntExtra("status",
								BatteryManager.BATTERY_STATUS_UNKNOWN);
						// Updates the level of battery
						batterylevel = intent.getIntExtra("level", 0);

						updateWidgets(context, intent);
					}

					/* Updates every widget of this provider */
					public void updateWidgets(Context context, Intent intent) {
						Bundle extras = intent.getExtras();
						// A broadcast without extras updates no widget.
						if (extras != null) {

							AppWidgetManager appWidgetManager = AppWidgetManager
									.getInstance(context);

							ComponentName thisAppWidget = new ComponentName(
									context.getPackageName(),
									AndroidBatteryWidgetProvider.class
											.getName());

							int[] appWidgetIds = appWidgetManager
									.getAppWidgetIds(thisAppWidget);
							for (int x = 0; x < appWidgetIds.length; x++) {

								Log.d("androidbatterywidget", "Updating widget: " + appWidgetIds[x]);
								// The shared widgetID field keeps the last ID processed.
								widgetID = appWidgetIds[x];
								WidgetAction.update(widgetID,
										context, intent);
							}
						}
					}
				};

				IntentFilter intentFilter = new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED);

				System.out.print("Registered Receiver");

				// ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current
				// battery state and the widgets redraw at once.
				registerReceiver(myReceiver, intentFilter);
			}
		} else if (!enabled && myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		enableBatteryReceiver(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.d("androidbatterywidget+", "RESTARTING");
		
		/* Enabled Battery Receiver/Listener */
		enableBatteryReceiver(true);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		enableBatteryReceiver(false);
	}
}
