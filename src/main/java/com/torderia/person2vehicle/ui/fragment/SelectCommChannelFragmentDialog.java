/*
 * Dialog for choosing which channels, SMS, app or email, a message goes out on. The three enabled
 * flags, set through setEnabledSMS/App/Email before or after the view exists, decide which rows
 * react to taps and how labels are coloured. A row tap flips its icon's selected state, check mark
 * and label colour; OK passes the three selected states to the callback and dismisses. An enabled
 * app channel starts selected, while SMS and email start unselected.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.SelectCommChannelFragmentDialogCallback;

public class SelectCommChannelFragmentDialog extends DialogFragment {

	/**
	 * The icon's selected state is the user's choice; the matching check icon's enabled state
	 * shows the tick.
	 */
	private ImageView ivSMS, ivApp, ivEmail, ivCheckSMS, ivCheckApp, ivCheckEmail;
	private LinearLayout llSMS, llApp, llEmail;
	private Button bOk;
	private SelectCommChannelFragmentDialogCallback callback;
	/**
	 * All channels start disabled, so rows ignore taps until a setter enables them.
	 */
	private boolean smsEnabled = false, appEnabled = false, emailEnabled = false;
	private TextView tvApp, tvEmail, tvSms;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		getDialog().setTitle(getString(R.string.title_dialog_fragment_select_comm_channel));
		final View v = inflater.inflate(R.layout.dialog_fragment_select_comm_channel, container);
		
		llApp = (LinearLayout) v.findViewById(R.id.ll_select_comm_channel_app);
		llSMS = (LinearLayout) v.findViewById(R.id.ll_select_comm_channel_sms);
		llEmail = (LinearLayout) v.findViewById(R.id.ll_select_comm_channel_email);
		ivSMS = (ImageView) v.findViewById(R.id.iv_ic_sms);
		ivApp = (ImageView) v.findViewById(R.id.iv_ic_app);
		ivEmail = (ImageView) v.findViewById(R.id.iv_ic_email);
		ivCheckSMS = (ImageView) v.findViewById(R.id.iv_check_sms);
		ivCheckApp = (ImageView) v.findViewById(R.id.iv_check_phone);
		ivCheckEmail = (ImageView) v.findViewById(R.id.iv_check_email);

		// Initial state: the app tick and selection follow appEnabled, so an enabled app channel
		// starts chosen; SMS and email start unchosen.
		ivCheckSMS.setEnabled(false);
		ivCheckApp.setEnabled(appEnabled);
		ivCheckEmail.setEnabled(false);
		
		ivSMS.setEnabled(smsEnabled);
		ivApp.setEnabled(appEnabled);
		ivEmail.setEnabled(emailEnabled);
		
		ivSMS.setSelected(false);
		ivApp.setSelected(appEnabled);
		ivEmail.setSelected(false);
		
		tvApp = (TextView) v.findViewById(R.id.tv_comm_app);
		tvEmail = (TextView) v.findViewById(R.id.tv_comm_email);
		tvSms = (TextView) v.findViewById(R.id.tv_comm_sms);
		
		// Label colours: enabled but unselected is gray_enable, disabled is gray_disable, and
		// white marks a selected channel, which is why the enabled app label starts white.
		if (smsEnabled){
			tvSms.setTextColor(getResources().getColor(R.color.gray_enable));
		}
		else{
			tvSms.setTextColor(getResources().getColor(R.color.gray_disable));
		}
		if (appEnabled){
			tvApp.setTextColor(getResources().getColor(R.color.white));
		}else{
			tvApp.setTextColor(getResources().getColor(R.color.gray_disable));
		}
		if (emailEnabled){
			tvEmail.setTextColor(getResources().getColor(R.color.gray_enable));
		}
		else{
			tvEmail.setTextColor(getResources().getColor(R.color.gray_disable));
		}
		

		llEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View paramAnonymousView) {
				// Disabled rows ignore taps; otherwise the choice flips, e.g. unselected email
				// becomes selected with tick and white text, and a second tap returns it to
				// gray_enable.
				if (emailEnabled) {
					final boolean selected = ivEmail.isSelected() ? false : true;
					ivEmail.setSelected(selected);
					ivCheckEmail.setEnabled(selected);
					if (selected){
						tvEmail.setTextColor(getResources().getColor(R.color.white));}
					else{
						tvEmail.setTextColor(getResources().getColor(R.color.gray_enable));
						
					}
				}
			}
		});
		llApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View paramAnonymousView) {
				if (appEnabled) {
					final boolean selected = ivApp.isSelected() ? false : true;
					ivApp.setSelected(selected);
					ivCheckApp.setEnabled(selected);
					if (selected)
						tvApp.setTextColor(getResources().getColor(R.color.white));
					else
						tvApp.setTextColor(getResources().getColor(R.color.gray_enable));
				}
			}
		});
		llSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View paramAnonymousView) {
				
				if (smsEnabled) {
					final boolean selected = ivSMS.isSelected() ? false : true;
					ivSMS.setSelected(selected);
					ivCheckSMS.setEnabled(selected);
					
					if (selected)
						tvSms.setTextColor(getResources().getColor(R.color.white));
					else
						tvSms.setTextColor(getResources().getColor(R.color.gray_enable));
				}
			}
		});

		bOk = (Button) v.findViewById(R.id.b_ok);
		bOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled first so a second tap before dismissal cannot send twice.
				v.setEnabled(false);
				send();
			}
		});

		return v;
	}

	public void setEnabledSMS(final boolean enabled) {
		smsEnabled = enabled;
		
		// Before onCreateView the views are null, so only the flag is stored and onCreateView
		// applies it; afterwards the channel is also reset to unselected.
		if (ivCheckSMS != null && ivSMS != null) {
			
			ivCheckSMS.setEnabled(false);
			
			ivSMS.setEnabled(smsEnabled);
			ivSMS.setSelected(false);
			if (smsEnabled)
				tvSms.setTextColor(getResources().getColor(R.color.gray_enable));
			else
				tvSms.setTextColor(getResources().getColor(R.color.gray_disable));
		}
	}

	public void setEnabledApp(final boolean enabled) {
		appEnabled = enabled;
		if (ivCheckApp != null && ivApp != null) {
			ivCheckApp.setEnabled(appEnabled);
			ivApp.setEnabled(appEnabled);
			// Unlike SMS and email, enabling the app channel also preselects it and shows its
			// tick.
			ivApp.setSelected(appEnabled);
			if (appEnabled)
				tvApp.setTextColor(getResources().getColor(R.color.white));
			else
				tvApp.setTextColor(getResources().getColor(R.color.gray_disable));
		}
	}

	public void setEnabledEmail(final boolean enabled) {
		emailEnabled = enabled;
		if (ivCheckEmail != null && ivEmail != null) {
			ivCheckEmail.setEnabled(false);
			ivEmail.setEnabled(emailEnabled);
			ivEmail.setSelected(false);
			if (emailEnabled)
				tvEmail.setTextColor(getResources().getColor(R.color.gray_enable));
			else
				tvEmail.setTextColor(getResources().getColor(R.color.gray_disable));
		}
	}

	public void setCallback(final SelectCommChannelFragmentDialogCallback callback) {
		this.callback = callback;
	}

	/**
	 * Reads the icons directly, so it needs the view built; without a callback the dialog just
	 * closes.
	 */
	public void send() {
		if (callback != null)

			callback.onSendMessage(ivSMS.isSelected(), ivApp.isSelected(), ivEmail.isSelected());
			
		dismiss();
		

	}
}
