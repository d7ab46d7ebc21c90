/*
 * Decides when to ask the user to rate the app and shows the prompt. appLaunched counts launches
 * and records a first-launch time in the "apprate" preferences. It shows the dialog once
 * DAYS_UNTIL_PROMPT days have passed since that time, unless the user opted out. The dialog's
 * three buttons open the store listing, restart the wait, or opt out. The context and the editor
 * are static and shared, so appLaunched must run before showRateDialog or the dialog.
 */
package com.torderia.person2vehicle.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class AppRate {
	
	/**
	 * 3 days is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int, so the int product used
	 * below does not overflow.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
	/**
	 * With 0, the launch-count check always passes, because launch_count is at least 1 after the
	 * increment.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 0;//Min number of launches
	/**
	 * Set by appLaunched and read by showRateDialog and the dialog; showRateDialog casts it to
	 * FragmentActivity, so it must be one.
	 */
	static Context ctx;
	private final static String APP_TITLE = "Vehway";//App Name
	private final static String APP_PNAME = "com.torderia.person2vehicle";//Package Name
	static SharedPreferences.Editor editor;
	
	public static void appLaunched(Context context){
		ctx = context;
		SharedPreferences prefs = ctx.getSharedPreferences("apprate", 0);
		// After an opt-out, launches are no longer counted and the dialog never shows.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		
		editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		
		// 0 means no start time has been stored yet, so the current time becomes the start of the
		// wait. Example: if the first launch is at time T, the prompt shows on the first launch at
		// or after T + 259,200,000 ms.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		Log.v("fecha", "fecha guardada : "+new Date(date_firstLaunch));
		Log.v("fecha", "fecha prox : "+new Date(date_firstLaunch+( DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000 )));
				
		// The commit happens before the date check, so the count and the start time persist
		// whether or not the dialog shows.
		editor.commit();
		
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog();
			}
		}
		
	}
	
	public static void showRateDialog() {
		DialogFragment dialog = new RateDialogFragment();
		dialog.show(((FragmentActivity) ctx).getSupportFragmentManager(), "");
	}
	
	public static class RateDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// The view is built in code as a message with three stacked buttons in a vertical
			// layout, and it uses the static ctx rather than the fragment's own activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			LinearLayout ll = new LinearLayout(ctx );
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(ctx);
			tv.setText("\u00c2\u00bfEst\u00c3\u00a1s disfrutando con "+APP_TITLE+"?\n\nSi es as\u00c3\u00ad solamente te pedimos que dediques un minuto de tu tiempo en puntuarla en el Google Play ;P\n\n!Gracias por su apoyo!");
			tv.setWidth(240);
			tv.setPadding(4, 0, 4, 10);
			ll.addView(tv);
			
			Button b1 = new Button(ctx);
			b1.setText("Puntuar "+APP_TITLE);
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dontshowagain is written after startActivity, even when no app can open the link.
					try {
						ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PNAME)));
					} catch (ActivityNotFoundException e) {
						Log.w("AppRate", "No app can open the store link", e);
					}
					// Setting this flag makes every later appLaunched call return at once.
					SharedPreferences prefs = ctx.getSharedPreferences("apprate", 0);
					editor = prefs.edit();					
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
					RateDialogFragment.this.dismiss();
				}
			});
			ll.addView(b1);
			
			Button b2 = new Button(ctx);
			b2.setText("Recordarmelo m\u00c3\u00a1s tarde...");
			b2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences prefs = ctx.getSharedPreferences("apprate", 0);
					editor = prefs.edit();	
					if (editor != null) {	
						// Moves the start time to now, so the prompt returns after another
						// DAYS_UNTIL_PROMPT days; the launch count is not reset.
						editor.putLong("date_firstlaunch", System.currentTimeMillis());
						editor.commit();
					}	
					RateDialogFragment.this.dismiss();
				}
			});
			ll.addView(b2);
			
			Button b3 = new Button(ctx);
			b3.setText("No mostrar m\u00c3\u00a1s, gracias");
			b3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences prefs = ctx.getSharedPreferences("apprate", 0);
					editor = prefs.edit();
					if (editor != null) {
						// Sets the same flag as the rate button, which ends all future prompts.
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
					RateDialogFragment.this.dismiss();
				}
			});
			ll.addView(b3);
			
			builder.setView(ll);
			
			
			return builder.create();
		}
	}
}
