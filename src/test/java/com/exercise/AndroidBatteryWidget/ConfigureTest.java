/*
 * Opens the setup activity through Robolectric for a widget bound before each test and checks what
 * each control leaves behind: the stored show-percent choice, the widget's redrawn text, the
 * activity result and any started service or activity. The store-page helper idles the main looper
 * before reading the next started activity, then expects a view intent to the Play Store details
 * page, with the screen finishing and cancelled.
 */
package com.exercise.AndroidBatteryWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The setup screen as the home screen and the widget open it: add, reconfigure, colour, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

	private Application app;
	private ShadowAppWidgetManager widgets;
	private int widget;

	@Before
	public void addWidget() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		widget = widgets.createWidget(AndroidBatteryWidgetProvider.class,
				R.layout.androidbatterywidget_layout);
		// createWidget already queued a service start through the provider's onUpdate; clearing it
		// lets the add test see only the start that the confirm button makes.
		shadowOf(app).clearStartedServices();
	}

	private Activity open(int id) {
		Intent intent = new Intent(app, Configure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup runs create, start and resume, so the returned screen is laid out and its controls
		// can be clicked.
		return Robolectric.buildActivity(Configure.class, intent).setup().get();
	}

	private static boolean checked(Activity screen, int radio) {
		return ((RadioButton) screen.findViewById(radio)).isChecked();
	}

	private void assertOpensStorePage(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void addingAWidgetStoresTheChoiceAndConfirms() {
		Activity screen = open(widget);
		assertTrue(checked(screen, R.id.radio0));
		screen.findViewById(R.id.radio1).performClick();
		screen.findViewById(R.id.button1).performClick();

		// The default of true makes a missing entry fail, so the false must have been written
		// under the widget id as text.
		assertFalse(app.getSharedPreferences("abw-setup", Context.MODE_PRIVATE)
				.getBoolean(Integer.toString(widget), true));
		assertEquals(View.INVISIBLE, widgets.getViewFor(widget).findViewById(R.id.levelText).getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(widget, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(MyBatteryReceiver.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// Reopening reads the stored choice back; an id with no entry, widget + 1, falls back to
		// the first radio.
		assertTrue(checked(open(widget), R.id.radio1));
		assertTrue(checked(open(widget + 1), R.id.radio0));
	}

	@Test
	public void backCancelsAndNoExtrasCloses() {
		Activity screen = open(widget);
		screen.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());

		// Built with no intent, the activity has no widget id and is expected to finish during
		// setup.
		assertTrue(Robolectric.buildActivity(Configure.class).setup().get().isFinishing());
	}

	@Test
	public void tappingTheWidgetImageOpensItsSetup() {
		// Draws the widget directly rather than through the service; the status image it sets up
		// is what the click below must open setup from.
		WidgetAction.update(widget, app, BatteryWidgetTest.battery(50, BatteryManager.BATTERY_STATUS_CHARGING));
		widgets.getViewFor(widget).findViewById(R.id.imageView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Configure.class.getName(), opened.getComponent().getClassName());
		assertEquals(widget, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void otherColoursKeepGreenAndPromptTheUpgrade() {
		int[] others = { R.id.red_radio, R.id.blue_radio, R.id.purple_radio, R.id.orange_radio,
				R.id.Red_Image, R.id.Blue_Image, R.id.Purple_Image, R.id.Orange_Image };
		Activity screen = open(widget);
		// Each of the eight controls, radio or image, leaves green checked and shows an upgrade
		// prompt; the negative button dismisses it without finishing the screen.
		for (int control : others) {
			screen.findViewById(control).performClick();
			assertTrue(checked(screen, R.id.green_radio));
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(prompt.isShowing());
			prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(prompt.isShowing());
			assertFalse(screen.isFinishing());
		}
		screen.findViewById(R.id.red_radio).performClick();
		assertFalse(checked(screen, R.id.red_radio));
		// The positive button on the last prompt takes the same store route as the upgrade button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertOpensStorePage(screen);
	}

	@Test
	public void upgradeButtonOpensTheStorePage() {
		Activity screen = open(widget);
		screen.findViewById(R.id.button2).performClick();
		assertOpensStorePage(screen);
	}
}
