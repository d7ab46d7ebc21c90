package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torderia.person2vehicle.data.model.fleetdata.VersionDto;

import java.util.ArrayList;

/**
 * Spinner adapter over vehicle versions. Each row, closed or dropped down, is the given layout,
 * whose root must be a TextView, showing the version name.
 */
public class VersionAdapter extends ArrayAdapter<VersionDto> {

	public VersionAdapter(Context context, int resource, ArrayList<VersionDto> versions) {
		super(context, resource, versions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).GetVersion());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).GetVersion());
		return view;
	}
}
