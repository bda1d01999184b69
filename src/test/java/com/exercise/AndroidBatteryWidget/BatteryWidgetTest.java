/*
 * Drives the battery widget through Robolectric: two widgets are bound to the provider before each
 * test, a battery-changed broadcast is sent to the service, and each widget's views are read back
 * through the shadow widget manager. The helpers build the broadcast, flush the main looper so
 * receivers run before assertions, and resolve an image view to its drawable resource. Every test
 * but the first creates the service itself.
 */
package com.exercise.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The provider starts the service, and the service draws every widget. */
@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest {

	private Application app;
	private ShadowAppWidgetManager widgets;
	private int first, second;

	@Before
	public void addWidgets() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		first = widgets.createWidget(AndroidBatteryWidgetProvider.class,
				R.layout.androidbatterywidget_layout);
		second = widgets.createWidget(AndroidBatteryWidgetProvider.class,
				R.layout.androidbatterywidget_layout);
	}

	/**
	 * Carries only the level and status extras, the two values the widget's text and images are
	 * checked against; HomeScreen also sends it as a sticky broadcast.
	 */
	static Intent battery(int level, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("status", status);
	}

	private void broadcast(int level, int status) {
		app.sendBroadcast(battery(level, status));
		// Broadcasts are delivered through the main looper, so without idling here the receiver
		// would not have run when the next assertion reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int widget) {
		return ((TextView) widgets.getViewFor(widget).findViewById(R.id.levelText)).getText().toString();
	}

	private int image(int widget, int view) {
		return imageOf(widgets.getViewFor(widget), view);
	}

	/** The drawable resource that a widget's image view shows. */
	static int imageOf(View widget, int view) {
		ImageView image = (ImageView) widget.findViewById(view);
		// Reads back the resource id the drawable was created from, so tests compare against
		// R.drawable constants rather than drawable objects.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void hostUpdateStartsTheService() {
		// No service is created here: the start request was queued when createWidget in addWidgets
		// ran the provider's onUpdate.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(MyBatteryReceiver.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void broadcastRedrawsEveryWidget() {
		Robolectric.buildService(MyBatteryReceiver.class).create();
		broadcast(42, BatteryManager.BATTERY_STATUS_CHARGING);
		for (int widget : new int[] { first, second }) {
			assertEquals("42%", text(widget));
			assertEquals(R.drawable.small_green_40, image(widget, R.id.ImageView1));
			assertEquals(R.drawable.small_usb, image(widget, R.id.imageView2));
		}
	}

	@Test
	public void levelImageFollowsEachRange() {
		Robolectric.buildService(MyBatteryReceiver.class).create();
		// Each row's image differs from the row before, so a level that no branch takes fails.
		int[][] table = { { 100, R.drawable.small_green_100 }, { 94, R.drawable.small_green_90 },
				{ 89, R.drawable.small_green_80 }, { 79, R.drawable.small_green_70 },
				{ 69, R.drawable.small_green_60 }, { 59, R.drawable.small_green_50 },
				{ 49, R.drawable.small_green_40 }, { 39, R.drawable.small_green_30 },
				{ 29, R.drawable.small_green_20 }, { 19, R.drawable.small_15 },
				{ 14, R.drawable.small_10 }, { 5, R.drawable.small_5 },
				{ 95, R.drawable.small_green_100 }, { 90, R.drawable.small_green_90 },
				{ 80, R.drawable.small_green_80 }, { 70, R.drawable.small_green_70 },
				{ 60, R.drawable.small_green_60 }, { 50, R.drawable.small_green_50 },
				{ 40, R.drawable.small_green_40 }, { 30, R.drawable.small_green_30 },
				{ 20, R.drawable.small_green_20 }, { 15, R.drawable.small_15 },
				{ 6, R.drawable.small_10 }, { 1, R.drawable.small_5 } };
		// The first twelve rows hit the top of each range and the last twelve its bottom, so 94
		// and 90 both expect small_green_90 and the ranges read 95–100, 90–94, 80–89 and so on
		// down to 1–5 for small_5.
		for (int[] row : table) {
			broadcast(row[0], BatteryManager.BATTERY_STATUS_DISCHARGING);
			assertEquals("level " + row[0], row[1], image(first, R.id.ImageView1));
		}
	}

	@Test
	public void statusImageFollowsTheStatus() {
		Robolectric.buildService(MyBatteryReceiver.class).create();
		int[][] table = { { BatteryManager.BATTERY_STATUS_CHARGING, R.drawable.small_usb },
				{ BatteryManager.BATTERY_STATUS_UNKNOWN, R.drawable.small_bolt },
				{ BatteryManager.BATTERY_STATUS_FULL, R.drawable.small_empty } };
		for (int[] row : table) {
			// Level stays at 60 so only the status image changes between rows; charging, unknown
			// and full each expect a different drawable.
			broadcast(60, row[0]);
			assertEquals("status " + row[0], row[1], image(first, R.id.imageView2));
		}
	}

	@Test
	public void hiddenChoiceHidesOnlyThatWidgetsText() {
		// Preferences named abw-setup hold one boolean per widget, keyed by the id as text; commit
		// writes synchronously, so the value is in place when the service is created below.
		app.getSharedPreferences("abw-setup", Context.MODE_PRIVATE).edit()
				.putBoolean(Integer.toString(second), false).commit();
		Robolectric.buildService(MyBatteryReceiver.class).create();
		broadcast(70, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(View.VISIBLE, widgets.getViewFor(first).findViewById(R.id.levelText).getVisibility());
		assertEquals(View.INVISIBLE, widgets.getViewFor(second).findViewById(R.id.levelText).getVisibility());
	}

	@Test
	public void redrawsWhenTheAppTargetsNougat() {
		// From API 24 a world-readable prefs file throws a SecurityException.
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		// The target is raised before the service is created, so its preference access runs under
		// the newer rule; the text check passes only if the redraw still completes.
		Robolectric.buildService(MyBatteryReceiver.class).create();
		broadcast(42, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("42%", text(first));
	}

	@Test
	public void levelZeroReadsTheStickyBroadcast() {
		// A live broadcast with level 0 is expected to make the service read this sticky
		// broadcast, so both the 33% text and the charging image come from it, not from the
		// discharging broadcast.
		app.sendStickyBroadcast(battery(33, BatteryManager.BATTERY_STATUS_CHARGING));
		Robolectric.buildService(MyBatteryReceiver.class).create();
		broadcast(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("33%", text(first));
		assertEquals(R.drawable.small_usb, image(first, R.id.imageView2));
	}

	@Test
	public void destroyedServiceRedrawsNothing() {
		ServiceController<MyBatteryReceiver> service = Robolectric.buildService(MyBatteryReceiver.class);
		service.create();
		broadcast(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// After destroy the service must no longer receive broadcasts, so the 20% broadcast leaves
		// the 80% drawn before it.
		service.destroy();
		broadcast(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("80%", text(first));
	}
}
