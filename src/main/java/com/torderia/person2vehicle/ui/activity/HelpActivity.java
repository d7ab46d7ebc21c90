/*
 * Help screen: on creation it records a help analytics event, then places a HelpFragment directly
 * into the activity's root content view with a fade transition, so no layout file is set.
 */
package com.torderia.person2vehicle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torderia.person2vehicle.help.AnalyticsClass;
import com.torderia.person2vehicle.ui.fragment.HelpFragment;

public class HelpActivity extends BaseFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Analytics Events		
		AnalyticsClass ac = new AnalyticsClass(getApplicationContext());
		ac.help();		
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		Fragment fragment = new HelpFragment();
		transaction.replace(android.R.id.content, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}
}
