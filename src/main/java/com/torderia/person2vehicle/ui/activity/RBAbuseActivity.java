/*
 * Shows a popup, 90% of the screen wide, where the user types a reason for reporting another user.
 * The reported user's key arrives as the blockedUserKey extra. Accept builds a UserAbuseDto with
 * that key, the signed-in user's id and the text, and posts it via NetUtil with this activity as
 * the AbuseCallback. Success shows a toast and finishes with RESULT_OK; an error shows the message
 * and finishes with RESULT_CANCELED.
 */
package com.torderia.person2vehicle.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.AbuseCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.user.UserAbuseDto;
import com.torderia.person2vehicle.data.model.user.UserBlockDto;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.util.ArrayList;

public class RBAbuseActivity extends BaseFragmentActivity implements
		OnClickListener, AbuseCallback {

	/**
	 * Stays null when the intent has no extras; if extras exist without the key, Bundle.getLong
	 * yields 0.
	 */
	private Long blockedUserKey;
	private EditText abuseText;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_popup_abuse);

		// Popup takes 90% of the screen width
		Display display = getWindowManager().getDefaultDisplay();
		int width;
		// Above API 13, display.getSize is used; older versions use display.getWidth.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		// Example: a 1080-pixel-wide display gives a 972-pixel popup, with height wrapping the
		// content.
		getWindow().setLayout((int) (width * .9), LayoutParams.WRAP_CONTENT);

		Button btnAccept = (Button) findViewById(R.id.accept_button);
		abuseText = (EditText) findViewById(R.id.abuseText);

		btnAccept.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			blockedUserKey = bundle.getLong("blockedUserKey");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.accept_button):

			UserAbuseDto abuse = new UserAbuseDto();
			abuse.set_UserAbuseKey(blockedUserKey);
			// Needs a signed-in UserDto in DataManager, because get_UserId is called on it
			// directly.
			abuse.set_UserKey(DataManager.sharedManager().getUserDto()
					.get_UserId());
			abuse.set_Reason(abuseText.getText().toString());

			// The reply arrives at onReportAbuseOK or onReportAbuseError.
			NetUtil.postReportAbuse(abuse, this);

			break;

		default:
			break;
		}
	}

	/**
	 * The block, unblock and blocked-list callbacks have empty bodies; only the report results are
	 * acted on here.
	 */
	@Override
	public void onBlockOK() {
	}

	@Override
	public void onBlockError(String error) {
	}

	@Override
	public void onUnblockOK() {

	}

	@Override
	public void onUnblockError(String error) {
	}

	@Override
	public void onReportAbuseOK() {
		Toast.makeText(this, getString(R.string.denuncia_completa),
				Toast.LENGTH_SHORT).show();
		DialogHelper.dismissProgressDialog(this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onReportAbuseError(String error) {
		DialogHelper.dismissProgressDialog(this);
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBlockedUserListOK(ArrayList<UserBlockDto> users) {
	}

	@Override
	public void onBlockedUserListError(String error) {
	}
}
