package com.torderia.person2vehicle.adapter;

import android.widget.BaseAdapter;

/**
 * Spinner adapter type taken by FragmentDialogSpinner.create. Nothing builds one yet, so it
 * declares no rows of its own; a subclass supplies them.
 */
public abstract class NumberPlateAdapter extends BaseAdapter {
}
