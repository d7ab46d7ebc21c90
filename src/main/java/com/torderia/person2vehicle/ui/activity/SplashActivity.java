/*
 * First screen: it starts the notifications and analytics, initialises DataManager and gets the
 * GCM registration id, then waits 1.5 s before routing. If a user and token are stored, it
 * refreshes the first phone's device id and GCM token and posts a login, with this activity as the
 * callback. loginDataLoadedOk then opens the home screen or the new-vehicle screen. Otherwise it
 * opens the new-account screen, and so does every error or failure, through onError. onDestroy
 * removes the pending delayed routes.
 */
package com.torderia.person2vehicle.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.appsfire.appbooster.jar.af_NotificationsManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.FailureCallback;
import com.torderia.person2vehicle.callback.LoginDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.help.AnalyticsClass;
import com.torderia.person2vehicle.help.GCMHelper;
import com.torderia.person2vehicle.net.NetUtil;

import es.mediasmart.sdk.MSConversionTracker;

import java.util.Locale;

public class SplashActivity extends Activity implements LoginDataCallback, FailureCallback {

	Handler mHandler;

	/**
	 * Despite its name, this ends in onError, which opens RBNewAccountActivity.
	 */
	Runnable goToLoginScreen = new Runnable() {

		@Override
		public void run() {
			loginDataLoadedError(null);
		}
	};
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		af_NotificationsManager.start(this);
		MSConversionTracker.reportConversion(getApplicationContext(), "vehway", 1);
		setContentView(R.layout.splash_activity);
		AnalyticsClass ac = new AnalyticsClass(getApplicationContext());
		ac.login();

		mHandler = new Handler();

		// DataManager must be initialised before sharedManager() is used below.
		DataManager.init(this.getApplicationContext());
		final String gcmToken = GCMHelper.getAndSetRegistrationId(SplashActivity.this);
		if (DataManager.sharedManager().getUserDto() != null && DataManager.sharedManager().getToken() != null && !DataManager.sharedManager().getToken().equals("")){

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					UserDto u = DataManager.sharedManager().getUserDto();
					
					if (u != null){
						if (u.get_Phones() != null){
							u.get_Phones().get(0).set_UID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
							// The stored token is replaced when it is empty or differs from the
							// current GCM id.
							if(	(u.get_Phones().get(0).getDeviceToken().isEmpty())||
								(!u.get_Phones().get(0).getDeviceToken().equals(gcmToken))
							  ){
								u.get_Phones().get(0).setDeviceToken(gcmToken);
							}							
						}
						// The locale is sent as language_country, for example "es_ES".
						NetUtil.postLogin(DataManager.sharedManager().getToken(), u, "false", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(), SplashActivity.this);
					}
					else{
						// no esta
						/*
						 * Go to login activity
						 */
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
						
	                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(SplashActivity.this);
	                    stackBuilder.addParentStack(LoginActivity.class);
	                    stackBuilder.addNextIntent(intent);
	                    stackBuilder.startActivities();
	                    
						finish();
					}
				};
			}, 1500);
		} else if (!TextUtils.isEmpty(DataManager.sharedManager().getLoginUser()) || !DataManager.sharedManager().getValidatedPhone().equals(DataManager.sharedManager().getLoginPhone())) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(SplashActivity.this, RBNewAccountActivity.class);
					
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(SplashActivity.this);
                    stackBuilder.addParentStack(RBNewAccountActivity.class);
                    stackBuilder.addNextIntent(intent);
                    stackBuilder.startActivities();				
                    
					finish();
				}
			}, 1500);
		} else {
			mHandler.postDelayed(goToLoginScreen, 1500);
		}

	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending runnable, so a route queued in onCreate does not
		// start a screen after this activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void loginDataLoadedOk() {
		// Any selectable vehicle leads to home; a null or empty list leads to vehicle creation
		// with has_vehicles set to 0.
		if (DataManager.sharedManager().getSelectableVehicleList() != null && DataManager.sharedManager().getSelectableVehicleList().size() != 0){
			Intent i = new Intent(this, RBHomeActivity.class);
			putNexExtra(i);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(this, RBNewVehicleActivity.class);
			i.putExtra("has_vehicles", 0);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void loginDataLoadedError(String error) {
		onError();
	}

	/**
	 * Copies the "nuevomensaje" message and "chat_key" extras from the launching intent, skipping
	 * any that are absent.
	 */
	private void putNexExtra(Intent i) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && !bundle.isEmpty()) {
			Messagelog msg = (Messagelog) bundle.getSerializable("nuevomensaje");
			if (msg != null)
				i.putExtra("nuevomensaje", msg);
			String token = bundle.getString("chat_key");
			if (token != null)
				i.putExtra("chat_key", token);
		}
	}
	
	private void onError() {
		// Both branches clear the token and open RBNewAccountActivity; only an empty login user
		// also forwards the launch extras.
		if (TextUtils.isEmpty(DataManager.sharedManager().getLoginUser())) {
			DataManager.sharedManager().set_token(null);
			Intent i = new Intent(this, RBNewAccountActivity.class);
			putNexExtra(i);
			startActivity(i);
			finish();
		} else {
			DataManager.sharedManager().set_token(null);
			Intent i = new Intent(this, RBNewAccountActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public void loginResetPassOk(String title, String text) {
		
	}

	@Override
	public void loginResetPassError(String error) {
		
	}

	@Override
	public void onFailure404(int resourceId) {
		onError();
	}

	@Override
	public void onFailure401(int resourceId) {
		onError();
	}

	@Override
	public void onFailure50x(int resourceId) {
		onError();
	}

	@Override
	public void onFailureUnknown(Throwable t) {
		onError();
	}

	@Override
	public void onCantResolveHost(int resourceId) {
		onError();
	}

	@Override
	public void onTimeout(int resourceId) {
		onError();
	}
}
