/*
 * Loads and edits which profile properties the user makes public, using eleven toggles. Once the
 * activity exists it asks NetUtil for the current settings with itself as the
 * MyProfilePrivacySettings callback; loadToggleSettings then checks toggles from DataManager's
 * public property names. Saving sends the tags of checked toggles, shows a progress dialog, and
 * the submitToggles overloads close it and either leave the screen or show the error. Network
 * failure callbacks are passed on to the host BaseFragmentActivity.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.MyProfilePrivacySettings;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.net.NetUtil;
import com.torderia.person2vehicle.ui.activity.BaseFragmentActivity;

import java.util.ArrayList;

public class MyProfilePrivacySettingsFragment extends Fragment implements MyProfilePrivacySettings {

	private Button bt_put_privacy;
	private BaseFragmentActivity bfa;
	private ToggleButton[] buttons; 

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a BaseFragmentActivity fails at attach time, so the failure handlers
		// below can pass errors to bfa.
		try {
			bfa = (BaseFragmentActivity) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ListItemSelectedListener in Activity");
		}
	}

	/**
	 * Each failure callback hands the error to the host activity, so error handling stays in one
	 * place.
	 */
	@Override
	public void onFailure404(int idError) {
		if (bfa != null) {
			bfa.onFailure404(idError);
		}
	}

	@Override
	public void onFailure401(int idError) {
		if (bfa != null) {
			bfa.onFailure401(idError);
		}

	}

	@Override
	public void onFailure50x(int idError) {
		if (bfa != null) {
			bfa.onFailure50x(idError);
		}

	}

	@Override
	public void onFailureUnknown(Throwable error) {
		if (bfa != null) {
			bfa.onFailureUnknown(error);
		}

	}

	@Override
	public void onCantResolveHost(int errorTag) {
		if (bfa != null) {
			bfa.onCantResolveHost(errorTag);
		}

	}

	@Override
	public void onTimeout(int errorTag) {
		if (bfa != null) {
			bfa.onTimeout(errorTag);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request is made here rather than in onCreate so getActivity is available to the
		// callbacks.
		NetUtil.getMyProfilePrivacy(this);
		Log.d("", "loading Privacy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_profile_privacy_settings_fragment, container, false);
		
		
		buttons = new ToggleButton[11];
		
		// toggle buttons are looked up by their ids tb1..tb11
		for (int i = 0; i < buttons.length; i++) {
			String buttonID = "tb" + (i+1);
			// Index i resolves the view named tb(i+1), e.g. buttons[0] is tb1; a name missing from
			// the layout leaves that slot null.
			int resID = getResources().getIdentifier(buttonID, "id", getActivity().getPackageName());
			buttons[i] = (ToggleButton) v.findViewById(resID);
		}
		
		
		bt_put_privacy = (Button) v.findViewById(R.id.bt_put_privacy);
		bt_put_privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendData();
			}
		});

		
	
		return v;
	}

	@Override
	public void loadToggleSettings() {
		
		Log.d("", "loaded Privacy");
		
		// Any exception, such as a null property list, abandons loading and leaves the remaining
		// toggles unchanged.
		try {
			ArrayList<String> myProfilePrivacyForUser = DataManager.sharedManager().getPublicProperties();

			// Matching ignores case and several names share one toggle, e.g. any of _Phones,
			// _Email, _AditionalEmails or _Postcode checks buttons[2]; toggles are only ever
			// checked here, never cleared.
			for (String chk : myProfilePrivacyForUser) {
				if (chk.equalsIgnoreCase("_Name") || chk.equalsIgnoreCase("_Surname")
						|| chk.equalsIgnoreCase("_BirthDate") || chk.equalsIgnoreCase("_Gender"))
					buttons[0].setChecked(true);
				if (chk.equalsIgnoreCase("_"))
					buttons[4].setChecked(true);
				if (chk.equalsIgnoreCase("_Phones") || chk.equalsIgnoreCase("_Email")
						|| chk.equalsIgnoreCase("_AditionalEmails") || chk.equalsIgnoreCase("_Postcode"))
					buttons[2].setChecked(true);
				if (chk.equalsIgnoreCase("_Version"))
					buttons[1].setChecked(true);
				if (chk.equalsIgnoreCase("_Mileage"))
					buttons[3].setChecked(true);
				if (chk.equalsIgnoreCase("_VehicleZone"))
					buttons[5].setChecked(true);
				if (chk.equalsIgnoreCase("_"))
					buttons[6].setChecked(true);
				if (chk.equalsIgnoreCase("_Cc") || chk.equalsIgnoreCase("_Fueltype") || chk.equalsIgnoreCase("_Price"))
					buttons[7].setChecked(true);
				if (chk.equalsIgnoreCase("_Make"))
					buttons[8].setChecked(true);
				if (chk.equalsIgnoreCase("_Gallery"))
					buttons[9].setChecked(true);
				if (chk.equalsIgnoreCase("_Model"))
					buttons[10].setChecked(true);
				

			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void loadToggleSettings(String error) {
		// Load failure: only the error dialog is shown, and the toggles keep their layout
		// defaults.
		DialogHelper.showErrorDialog(getActivity(), error);
	}

	@Override
	public void submitToggles() {
		DialogHelper.dismissProgressDialog(getActivity());
		Toast.makeText(getActivity(), getString(R.string.saving_ok), Toast.LENGTH_LONG).show();
		// Success leaves the screen by popping the back stack.
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public void submitToggles(String error) {
		DialogHelper.dismissProgressDialog(getActivity());
		DialogHelper.showErrorDialog(getActivity(), error);
	}

	private void sendData() {

		ArrayList<String> list = new ArrayList<String>();
		

		// Only checked toggles with a non-empty tag count, and the tag text is the property name
		// sent; e.g. three checked toggles, one with an empty tag, send two names.
		for (ToggleButton tb : buttons) {
			if (tb.isChecked() && tb.getTag() != null && !tb.getTag().toString().equalsIgnoreCase(""))
				list.add(tb.getTag().toString());
		}

		String[] arrayProperties = list.toArray(new String[list.size()]); 
		NetUtil.putPrivacySend(arrayProperties, this);

		// Both submitToggles overloads dismiss this dialog, so each request needs one of them to
		// arrive.
		DialogHelper.showProgressDialog(getActivity(), getString(R.string.saving), null, false);
	}
}
