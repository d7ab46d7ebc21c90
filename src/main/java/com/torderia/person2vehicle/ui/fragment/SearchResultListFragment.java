/*
 * Lists vehicles found by a search, taken from DataManager's shared vehicle list. The host
 * activity must implement SearchResultCallback; tapping a row stores that vehicle and its combined
 * plate string in DataManager, then tells the host the search now has one vehicle.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.VehiclesSearchListAdapter;
import com.torderia.person2vehicle.callback.SearchResultCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

public class SearchResultListFragment extends ListFragment {

	private VehiclesSearchListAdapter mAdapter;
	private SearchResultCallback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.search_result_list_fragment, container, false);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (SearchResultCallback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ListItemSelectedListener in Activity");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 Log.d("", "searchFinishedWithVarious() "); 
		// A zero cache colour hint keeps the list background visible while scrolling.
		getListView().setCacheColorHint(0);
		// A NullPointerException, e.g. no vehicle list yet, is swallowed and the list is left
		// without an adapter.
		try {
			mAdapter = new VehiclesSearchListAdapter(getActivity(), R.layout.vehicles_search_list_row, DataManager.sharedManager().getVehicleList());
			setListAdapter(mAdapter);
		} catch (NullPointerException e) {

		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		
		// The position indexes the same shared list the adapter was built from, so it must not
		// change while shown.
		VehicleDto vehicleDto = DataManager.sharedManager().getVehicleList().get(position);
		
		// Plate and code are joined with no separator to form the stored licence plate.
		DataManager.sharedManager().setLicensePlate(vehicleDto.GetRegLicensePlate() + vehicleDto.GetRegCode());
		DataManager.sharedManager().setVehicleDto(vehicleDto);
		
		callback.searchFinishedWithOne();

	}
}
