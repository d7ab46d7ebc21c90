package com.torderia.person2vehicle.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * List adapter over the vehicle_type texts. Each row is the given layout, whose root must be a
 * TextView. Row 0 is the prompt; the caller maps rows 1 to 4 to the vehicle types.
 */
public class TypeVehicleAdapter extends ArrayAdapter<String> {

	public TypeVehicleAdapter(Context context, int resource, ArrayList<String> types) {
		super(context, resource, types);
	}
}
