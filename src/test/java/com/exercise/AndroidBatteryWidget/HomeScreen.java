package com.exercise.AndroidBatteryWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the phone and the home screen around the widget, then prints what it shows.
 * mvn -B -q test -Dtest=HomeScreen -Dlevel=42 -Dstatus=2 (status: BatteryManager's numbers).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	@Test
	public void addOneWidget() {
		Application app = RuntimeEnvironment.getApplication();
		// These come from -Dlevel and -Dstatus system properties. A missing or non-numeric value
		// falls back to the default.
		int level = Integer.getInteger("level", 42);
		int status = Integer.getInteger("status", BatteryManager.BATTERY_STATUS_CHARGING);

		// The phone: its battery state is the sticky ACTION_BATTERY_CHANGED broadcast.
		app.sendStickyBroadcast(BatteryWidgetTest.battery(level, status));

		// The home screen binds a widget, updates it, and opens its setup screen.
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		int widget = home.createWidget(AndroidBatteryWidgetProvider.class,
				R.layout.androidbatterywidget_layout);
		Intent setup = new Intent(app, Configure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		Activity screen = Robolectric.buildActivity(Configure.class, setup).setup().get();

		// The user keeps "show %" and presses the button.
		screen.findViewById(R.id.radio0).performClick();
		screen.findViewById(R.id.button1).performClick();

		// Android starts the service that the app asked for last.
		Intent asked = null;
		// createWidget's update and the confirm button each queue a start; only the last one is
		// kept.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			asked = next;
		}
		// Registering the receiver in onCreate delivers the sticky broadcast. startCommand(0, 1)
		// means no flags and start id 1.
		Robolectric.buildService(MyBatteryReceiver.class, asked).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		View view = home.getViewFor(widget);
		TextView text = (TextView) view.findViewById(R.id.levelText);
		System.out.println("\nconfigure result: " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED")
				+ " for widget " + widget);
		System.out.println("widget text: " + text.getText() + " ("
				+ (text.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ")");
		System.out.println("level image: " + imageName(app, view, R.id.ImageView1));
		System.out.println("status image: " + imageName(app, view, R.id.imageView2));
	}

	private static String imageName(Application app, View widget, int id) {
		// For level 42 and status 2 (CHARGING) this prints small_green_40 and small_usb.
		return app.getResources().getResourceEntryName(BatteryWidgetTest.imageOf(widget, id));
	}
}
