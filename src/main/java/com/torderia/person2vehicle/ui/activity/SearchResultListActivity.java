/*
 * Records a search analytics event and fills the whole content area with the search results
 * fragment. The back button just finishes the activity.
 */
package com.torderia.person2vehicle.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torderia.person2vehicle.help.AnalyticsClass;
import com.torderia.person2vehicle.help.DialogHelper;
import com.torderia.person2vehicle.ui.fragment.SearchResultListFragment;

public class SearchResultListActivity extends BaseFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogHelper.dismissProgressDialog(SearchResultListActivity.this);
		AnalyticsClass ac = new AnalyticsClass(getApplicationContext());
		ac.search();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();				
		Fragment f = new SearchResultListFragment();
		ft.replace(android.R.id.content, f);
		ft.commitAllowingStateLoss();
	}
	
	public void btnBack(View v) {
        finish();
    }

}
