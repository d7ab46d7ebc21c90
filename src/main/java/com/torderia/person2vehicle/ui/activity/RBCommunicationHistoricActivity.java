package com.torderia.person2vehicle.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.help.AnalyticsClass;
import com.torderia.person2vehicle.ui.fragment.CommunicationListFragment;

/**
 * Conversation list of the current vehicle, opened from the Home chats button. It hosts
 * CommunicationListFragment, which has no view of its own and uses the list, empty text and
 * progress bar of this screen's layout.
 */
public class RBCommunicationHistoricActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communication_historic);
		AnalyticsClass ac = new AnalyticsClass(getApplicationContext());
		ac.historic();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.communication_historic_fragment, new CommunicationListFragment())
				.commit();
	}

	public void btnBack(View v) {
		super.onBackPressed();
	}
}
