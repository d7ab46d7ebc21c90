/*
 * Help screen with four buttons. Two open ModalActivity with a raw text resource, one shows an
 * about dialog, and one opens this package's store page. onAttach stores the activity as the
 * context used by the about and rate listeners, so those listeners rely on the fragment having
 * been attached.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.ui.activity.ModalActivity;

public class HelpFragment extends Fragment {
	
	Context 					context;
	
	// interfaz HelpFragment
	Button 						bConditions;
	Button 						bPolytics;
	Button 						bAbout;
	Button 						bRateUs;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.help_fragment, container, false);
		
		// Ubicamos los diferentes elementos UI
		bConditions = (Button) v.findViewById(R.id.b_conditions);
		bPolytics = (Button) v.findViewById(R.id.b_polytics);
		bAbout = (Button) v.findViewById(R.id.b_about);
		bRateUs = (Button) v.findViewById(R.id.b_rate_us);
		
		// Set listeners
		bConditions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpFragment.this.getActivity(), ModalActivity.class);
				// ModalActivity gets the raw resource id under "idText". The slide animations are
				// set right after startActivity, which is when overridePendingTransition has to be
				// called.
				intent.putExtra("idText", R.raw.conditions);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide, R.anim.slide2);
			}
		});
		
		bPolytics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpFragment.this.getActivity(), ModalActivity.class);
				intent.putExtra("idText", R.raw.privacy_terms);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide, R.anim.slide2);
			}
		});
		
		bAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources resources = context.getResources();
				DialogHelper.showTextDialog(context, resources.getString(R.string.title_about), resources.getString(R.string.text_about));
			}
		});
		
		bRateUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a market: URI built from this app's package name. If no installed app
				// handles it, the ActivityNotFoundException is only logged and nothing else
				// happens.
				try {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
					Log.w("HelpFragment", "No app can open the store link", e);
				}
			}
		});
		
		return v;
	}
	

}
