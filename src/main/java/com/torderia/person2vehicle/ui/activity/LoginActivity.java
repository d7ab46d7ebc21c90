/*
 * Runs the sign-in screen. The email field is prefilled with the last stored user, and every edit
 * to either field recomputes a three-state form state that enables the login button and gates the
 * forgot-password link. A login tap hashes the password with SHA1, wraps the lowercased email, the
 * hash and one Phone record for this device in a UserDto, and posts it through NetUtil with this
 * activity as the callback. Success opens the home or new-vehicle screen depending on the stored
 * vehicle list. Every network failure, and any error id passed in the launching intent, ends in
 * onFailure, which closes the progress dialog and shows the message.
 */
package com.torderia.person2vehicle.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.ActivityVisibleCallback;
import com.torderia.person2vehicle.callback.FailureCallback;
import com.torderia.person2vehicle.callback.LoginDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.constant.MobileOS;
import com.torderia.person2vehicle.data.model.constant.PhoneStatus;
import com.torderia.person2vehicle.data.model.phone.Phone;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.help.CryptoHelper;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.help.GCMHelper;
import com.torderia.person2vehicle.help.LogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public class LoginActivity extends FragmentActivity implements
		LoginDataCallback, ActivityVisibleCallback, FailureCallback {
	
	/**
	 * Intent extra holding a string resource id of an error to show on resume; -1 means no error.
	 */
	public static final String INTENT_EXTRA_ONFAILURE = "extra_onfailure";
	/**
	 * Returned by isVisible(); true from onResume or onRestoreInstanceState until onPause or
	 * onSaveInstanceState.
	 */
	private boolean isVisible = false;

	/**
	 * STATE_ENABLE means both fields are non-empty, STATE_EMAIL_ENTERED means only the email is
	 * filled, and STATE_DISABLED means the email is empty, whatever the password holds.
	 */
	private enum ActivityState {
		STATE_ENABLE, STATE_EMAIL_ENTERED, STATE_DISABLED
	}

	private EditText _etUser;
	private EditText _etPass;

	private TextView _buttonLogin;
	private TextView tvForgotPass;
	private TextView bRegister;

	/**
	 * Changed only by updateButtonRegisterOk.
	 */
	private ActivityState _activityState = ActivityState.STATE_DISABLED;

	/**
	 * Set to true on every login tap just before posting, and decides the flag string sent with
	 * the login.
	 */
	private boolean _phoneActivated = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		_etUser = (EditText) findViewById(R.id.login_edittext_email);
		_etPass = (EditText) findViewById(R.id.login_edittext_pass);

		tvForgotPass = (TextView) findViewById(R.id.tv_forgot);
		bRegister = (TextView) findViewById(R.id.b_register);
		_buttonLogin = (TextView) findViewById(R.id.login_button);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto Light.TTF");
		_etUser.setTypeface(tf);
		_etPass.setTypeface(tf);
		tvForgotPass.setTypeface(tf);
		_buttonLogin.setTypeface(tf);
		bRegister.setTypeface(tf);

		// Shows the stored login user, and moves focus to the password when one is present.
		_etUser.setText(DataManager.sharedManager().getLoginUser());

		if (_etUser.getText().length() > 0) {
			_etPass.requestFocus();
		}

		// Derives the initial state from the prefilled email, since the text watchers are only
		// attached in onResume.
		updateButtonRegisterOk();
	}

	@Override
	protected void onResume() {
		isVisible = true;
		setListeners();
		super.onResume();
		if(getIntent()!=null){
			// Reads the extra with -1 as its default, so only a real resource id triggers the
			// dialog.
			if(getIntent().getIntExtra(INTENT_EXTRA_ONFAILURE, -1)!=-1){
				Log.d("[DEBUG]", "Intent con extras");
				onFailure(getIntent().getIntExtra(INTENT_EXTRA_ONFAILURE, -1));
				// Removes the extra after showing it, so a later resume of the same intent does
				// not show the error again.
				getIntent().removeExtra(INTENT_EXTRA_ONFAILURE);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		isVisible = true;
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		isVisible = false;
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		isVisible = false;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void loginDataLoadedOk() {
		DialogHelper.dismissProgressDialog(this);

		// A null or empty vehicle list sends the user to the new-vehicle screen with has_vehicles
		// set to 0; otherwise the user goes to the home screen.
		if (DataManager.sharedManager().getSelectableVehicleList() != null &&
				DataManager.sharedManager().getSelectableVehicleList().size() != 0) {

			// Stores the email lowercased so the next launch prefills it, then clears the password
			// field.
			DataManager.sharedManager().setLoginUser(_etUser.getText().toString().toLowerCase(Locale.ENGLISH));

			_etPass.setText("");

			Intent i = new Intent(LoginActivity.this, RBHomeActivity.class);

			startActivity(i);

			// Both branches set RESULT_OK and finish, so back does not return to the login screen.
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			
			DataManager.sharedManager().setLoginUser(_etUser.getText().toString().toLowerCase(Locale.ENGLISH));

			Intent i = new Intent(LoginActivity.this, RBNewVehicleActivity.class);
			i.putExtra("has_vehicles", 0);
			startActivity(i);

			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void loginDataLoadedError(String error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}

	@Override
	public void loginResetPassOk(String title, String text) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showTextDialog(this, getString(R.string.reset_pass),
				getString(R.string.reset_pass_txt));
	}

	@Override
	public void loginResetPassError(String error) {
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, error);
	}

	private void setListeners() {
		_etUser.addTextChangedListener(onTextWatcherListener);
		_etPass.addTextChangedListener(onTextWatcherListener);

		tvForgotPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogHelper.Log("forgot click");
				// STATE_DISABLED means the email is empty; both other states allow a reset
				// request.
				if (_activityState == ActivityState.STATE_DISABLED) {
					DialogHelper.showErrorDialog(LoginActivity.this,
							getString(R.string.forgot_pass_fill));
					_etUser.requestFocus();
				} else {
					DialogHelper.showProgressDialog(LoginActivity.this,
							getString(R.string.sending), null, false);
					// The email is lowercased with Locale.ENGLISH, so the result does not depend
					// on the device locale. The locale tag is language plus country, e.g. "es" and
					// "ES" give "es_ES".
					NetUtil.postResetPass(_etUser.getText().toString().toLowerCase(Locale.ENGLISH), Locale
							.getDefault().getLanguage()
							+ "_"
							+ Locale.getDefault().getCountry(),
							LoginActivity.this);
				}
			}
		});

		bRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RBNewAccountActivity.class));
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		_buttonLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state is checked again here as well as through the button's enabled flag.
				if (_activityState == ActivityState.STATE_ENABLE) {
					String pass = null;
					try {
						// Either exception leaves pass null, which leads to the error dialog
						// below.
						pass = CryptoHelper
								.SHA1(_etPass.getText().toString());
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (pass != null) {
						final Phone phone = new Phone();
						phone.setDeviceToken(GCMHelper
								.getAndSetRegistrationId(getApplicationContext()));
						phone.setMobileOS(MobileOS.ANDROID);
						phone.setStatus(PhoneStatus.AWAKE);
						// Uses the device's ANDROID_ID as the phone UID sent with the login.
						phone.set_UID(Settings.Secure.getString(
								getContentResolver(),
								Settings.Secure.ANDROID_ID));

						final ArrayList<Phone> phones = new ArrayList<Phone>();
						phones.add(phone);

						final UserDto u = new UserDto();
						u.set_Email(_etUser.getText().toString().toLowerCase(Locale.ENGLISH));
						u.set_Pass(pass);
						u.set_Phones(phones);

						_phoneActivated = true;


						// Because _phoneActivated was just set to true, the third argument is
						// always "false" here.
						NetUtil.postLogin(
								null,
								u,
								((_phoneActivated) ? "false" : "true"),
								Locale.getDefault().getLanguage()
										+ "_"
										+ Locale.getDefault().getCountry(),
								LoginActivity.this);
						// The progress dialog is closed by whichever callback answers:
						// loginDataLoadedOk, loginDataLoadedError or one of the failure methods.
						DialogHelper.showProgressDialog(LoginActivity.this,
								getString(R.string.loading), null, false);

					} else {
						DialogHelper.showErrorDialog(LoginActivity.this, null);
					}
				}
			}
		});		
	}

	/**
	 * Only onTextChanged acts, so every change in either field recomputes the form state.
	 */
	TextWatcher onTextWatcherListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateButtonRegisterOk();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	private void updateButtonRegisterOk() {
		ActivityState futureState = ActivityState.STATE_DISABLED;

		if (!_etUser.getText().toString().toLowerCase(Locale.ENGLISH).equals("")) {
			if (!_etPass.getText().toString().equals("")) {
				LogHelper.Log("email and pass");
				futureState = ActivityState.STATE_ENABLE;
			} else {
				LogHelper.Log("email");
				futureState = ActivityState.STATE_EMAIL_ENTERED;
			}
		} else {
			LogHelper.Log("no email");
			futureState = ActivityState.STATE_DISABLED;
		}

		// The button's enabled flag changes only when the state changes.
		if (futureState != _activityState) {
			_activityState = futureState;

			switch (_activityState) {
			case STATE_ENABLE:
				_buttonLogin.setEnabled(true);
				break;
			case STATE_EMAIL_ENTERED:
			case STATE_DISABLED:
			default:
				_buttonLogin.setEnabled(false);
				break;
			}
		}
	}

	@Override
	public boolean isVisible() {
		return isVisible;
	}

	@Override
	public void onFailure404(int resourceId) {
		onFailure(resourceId);
	}

	@Override
	public void onFailure401(int resourceId) {
		onFailure(resourceId);
	}

	@Override
	public void onFailure50x(int resourceId) {
		onFailure(resourceId);
	}

	/**
	 * Any unexpected exception is reported as the no-connection message.
	 */
	@Override
	public void onFailureUnknown(Throwable exception) {
		onFailure(R.string.no_connection);
	}

	@Override
	public void onCantResolveHost(int resourceId) {
		onFailure(resourceId);
	}
	
	/**
	 * Common end of every failure path: close the progress dialog, then show the resource text as
	 * an error.
	 */
	private void onFailure(int resourceId){
		DialogHelper.dismissProgressDialog(this);
		DialogHelper.showErrorDialog(this, getString(resourceId));
	}

	@Override
	public void onTimeout(int resourceId) {
		onFailure(resourceId);
	}
}
