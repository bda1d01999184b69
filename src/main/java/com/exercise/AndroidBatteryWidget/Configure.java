/*
 * Lets the user configure one home-screen battery widget, identified by the app widget ID in the
 * launching intent. The show-or-hide choice for the level text is read from and saved to the
 * "abw-setup" preferences, keyed by the widget ID as a string; WidgetAction.update reads the same
 * key when it redraws. Only green can stay selected as a colour: tapping any other colour radio or
 * image reselects green and shows a dialog offering the store listing. The display button saves
 * the choice, pushes a visibility update, returns RESULT_OK with the ID and restarts the battery
 * service.
 */
package com.exercise.AndroidBatteryWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RemoteViews;

public class Configure extends Activity {

	private RadioButton radio0, radio1;
	private Button btnDisplay, btnPaidApp;
	private RadioButton green_radio, red_radio, blue_radio, purple_radio,
			orange_radio;
	private ImageView redImage, greenImage, blueImage, purpleImage,
			orangeImage;
	/**
	 * Holds this activity so the anonymous listeners can use it as a Context.
	 */
	private Configure context;
	private int widgetID;
	
	int textviewable;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.configure);
        
    	// Reporting cancelled first means that leaving by any path other than the display button
    	// returns RESULT_CANCELED for this widget.
    	setResult(RESULT_CANCELED);
    	
    	context = this;
    	
    	/* This allows saving of user preferences */
    	final SharedPreferences pref = getSharedPreferences("abw-setup",MODE_PRIVATE);
    	
    	/* This is required to get the correct widgetID */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Falls back to INVALID_APPWIDGET_ID when the intent has extras but no widget ID.
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		} else {
			finish();
		}
		
		// The preference key is the ID as text, so widget 42 stores its flag under "42".
		final String id = Integer.toString(widgetID);
		
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);

		/* Update the radio button to have the visibility stored in the preferences */
		if (pref.getBoolean(id, true)) {
			radio0.setChecked(true);
		} else {
			radio1.setChecked(true);
		}
		
		btnDisplay = (Button) findViewById(R.id.button1);
		btnPaidApp = (Button) findViewById(R.id.button2);
		
		green_radio = (RadioButton) findViewById(R.id.green_radio);
		// Green is preselected and is the one colour the listeners below let stay checked.
		green_radio.setChecked(true);
		
		red_radio = (RadioButton) findViewById(R.id.red_radio);
		blue_radio = (RadioButton) findViewById(R.id.blue_radio);
		orange_radio = (RadioButton) findViewById(R.id.orange_radio);
		purple_radio = (RadioButton) findViewById(R.id.purple_radio);
		
		redImage = (ImageView) findViewById(R.id.Red_Image);
		greenImage = (ImageView) findViewById(R.id.Green_Image);
		blueImage = (ImageView) findViewById(R.id.Blue_Image);
		purpleImage = (ImageView) findViewById(R.id.Purple_Image);
		orangeImage = (ImageView) findViewById(R.id.Orange_Image);
		
		// Each non-green image resets the selection to green and then shows the store dialog; the
		// green image only selects green.
		redImage.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				green_radio.setChecked(true);
				get_paid_dialog();
			}	
		});
		
		blueImage.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				green_radio.setChecked(true);
				get_paid_dialog();
			}	
		});
		
		greenImage.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				green_radio.setChecked(true);
			}	
		});
		
		orangeImage.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				green_radio.setChecked(true);
				get_paid_dialog();
			}	
		});
		
		purpleImage.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				green_radio.setChecked(true);
				get_paid_dialog();
			}	
		});
		
		green_radio.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				green_radio.setChecked(true);
			}
		});
		
		red_radio.setOnClickListener(new OnClickListener() {

			// The click has already checked this radio, so it is unchecked and green rechecked
			// before the dialog appears; the other colour radios follow the same steps.
			public void onClick(View v) {
				green_radio.setChecked(true);
				red_radio.setChecked(false);

				get_paid_dialog();

			}
		});

		blue_radio.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				green_radio.setChecked(true);
				blue_radio.setChecked(false);
				get_paid_dialog();

			}
		});

		orange_radio.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				green_radio.setChecked(true);
				orange_radio.setChecked(false);
				get_paid_dialog();

			}
		});

		purple_radio.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				green_radio.setChecked(true);
				purple_radio.setChecked(false);
				get_paid_dialog();

			}
		});

		// Opens the store link in whichever app handles ACTION_VIEW, then closes with the result
		// still RESULT_CANCELED.
		btnPaidApp.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Uri uri = Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.widgetplus&hl=en_GB");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}
		});		

		btnDisplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    
				/* The restart/update of the widget is also a key aspect of the code,
				 * Otherwise widget won't be updated/changed when the user
				 * changes the widget.
				 */
				
				AppWidgetManager widgetManager = AppWidgetManager
						.getInstance(context);
				// This RemoteViews carries only the level-text visibility; the battery images and
				// percentage come from the next WidgetAction.update run.
				RemoteViews updateViews = new RemoteViews(context
						.getPackageName(), R.layout.androidbatterywidget_layout);
				Editor editor = pref.edit();
				
			    Log.d("androidbatterywidget", "Configure WidgetID = " + widgetID);
				
				// If neither radio is checked, nothing is written to the preferences and no
				// visibility change is sent.
				if (radio0.isChecked()) {
					Log.d("androidbatterywidget", "Widget: "+ id +" Setting visible");
					updateViews.setViewVisibility(R.id.levelText, View.VISIBLE);
					editor.putBoolean(id, true);
					
				} else if (radio1.isChecked()) {
					Log.d("androidbatterywidget", "Widget: "+ id +" Setting not visible");
					updateViews.setViewVisibility(R.id.levelText, View.INVISIBLE);
					editor.putBoolean(id, false);
				}
				
				// commit writes synchronously, so the flag is stored before the restarted service
				// redraws with WidgetAction.
				editor.commit();
				
				widgetManager.updateAppWidget(widgetID, updateViews);

				// The widget host expects the configured widget ID back in the result intent.
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						widgetID);
				setResult(RESULT_OK, resultValue);
				
				/* Make sure each service is completely destroyed and restarted */
				context.stopService(new Intent(context, MyBatteryReceiver.class));
				
				// The new start registers a fresh battery receiver, whose first broadcast redraws
				// every widget using the flag saved above.
				context.startService(new Intent(context, MyBatteryReceiver.class));

				finish();

			}
		});
    }
    
	/**
	 * Builds a dialog that cannot be cancelled by tapping outside it; Yes opens the same store
	 * link as the second button and closes the activity, and No only dismisses the dialog.
	 */
	public void get_paid_dialog(){
		/* Use Alert Dialog to encourage users to get upgraded version. */
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        
        alertDialogBuilder
        .setTitle("Android Battery Widget +");
        
        // Html.fromHtml turns the font and bold tags into red, bold spans in the message.
        alertDialogBuilder
        .setMessage(Html.fromHtml("Extra <font color='#FF0000'><b>colours</b></font> , extra widget <font color='#FF0000'><b>sizes</b></font> and instant <font color='#FF0000'><b>battery information</b></font> available on Android Battery Widget +. Go to Play Store page?"))
        .setCancelable(false)
        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int id) {
        		Uri uri = Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.widgetplus&hl=en_GB");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
        	}
        })
        .setNegativeButton("No",new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int id) {
        		dialog.cancel();
        		
        	}
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
		
	}
}
