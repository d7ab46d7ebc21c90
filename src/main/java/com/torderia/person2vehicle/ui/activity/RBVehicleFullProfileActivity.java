/*
 * Hosts the full vehicle profile fragment and records a public-profile analytics event. The
 * fragment gets a vehicle id if the intent has a "VehicleId" extra, and otherwise the alias extra.
 */
package com.torderia.person2vehicle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torderia.person2vehicle.help.AnalyticsClass;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.ui.fragment.RBVehicleFullProfileFragment;

public class RBVehicleFullProfileActivity extends BaseFragmentActivity{

	
	public static final String INTENT_EXTRA_ALIAS = "intent_extra_alias";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogHelper.dismissProgressDialog(RBVehicleFullProfileActivity.this);
		AnalyticsClass ac = new AnalyticsClass(getApplicationContext());
		ac.public_profile();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();				
		Fragment f = new RBVehicleFullProfileFragment();
		
		if(getIntent() != null){
			// The id takes priority over the alias. -1 is passed only if the extra is present but
			// not a long.
			if(getIntent().hasExtra("VehicleId")){
				((RBVehicleFullProfileFragment)f).setVehicleId(getIntent().getLongExtra("VehicleId", -1));
			}
			else{
				((RBVehicleFullProfileFragment)f).setAlias(getIntent().getStringExtra(INTENT_EXTRA_ALIAS));
			}
		}	
		
		// The transaction is skipped when the activity is already finishing. It is committed
		// allowing state loss, so the commit does not fail if state was already saved.
		if (!isFinishing()){
			ft.replace(android.R.id.content, f);
			ft.commitAllowingStateLoss();
		}
	}
	
	public void btnBack(View v) {
        super.onBackPressed();
    }
	
}
