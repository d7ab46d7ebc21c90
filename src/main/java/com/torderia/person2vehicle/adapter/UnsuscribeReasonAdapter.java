package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Spinner adapter over the unsubscribe reasons sent by the server. Each row is the given layout,
 * whose root must be a TextView, showing the reason's _Value; _Name is the id the caller sends.
 */
public class UnsuscribeReasonAdapter extends ArrayAdapter<GsonInfo> {

	public UnsuscribeReasonAdapter(Context context, int resource, ArrayList<GsonInfo> reasons) {
		super(context, resource, reasons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).get_Value());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).get_Value());
		return view;
	}
}
