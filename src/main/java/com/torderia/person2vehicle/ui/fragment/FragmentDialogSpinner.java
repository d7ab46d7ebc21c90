/*
 * Dialog fragment that shows one Spinner bound to an adapter and selection listener supplied by
 * the caller. The create factory puts both in fields and retains the instance, and onCreateView
 * inflates the layout and attaches whichever of the two is non-null.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.adapter.NumberPlateAdapter;

public class FragmentDialogSpinner extends DialogFragment {
	
	private NumberPlateAdapter 				_adapter;
	private AdapterView.OnItemSelectedListener 	_callback;
	private Spinner 						_spinner;
	
	/**
	 * Adapter and listener are kept only in fields, not in an arguments Bundle. setRetainInstance
	 * is what carries them across a configuration change, and an instance built any other way has
	 * both null.
	 */
	public static FragmentDialogSpinner create (NumberPlateAdapter adapter, AdapterView.OnItemSelectedListener callback) {
		FragmentDialogSpinner f = new FragmentDialogSpinner();
        f.setRetainInstance(true);
        f._adapter = adapter;
        f._callback = callback;
        return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View rootView = inflater.inflate(R.layout.fragment_dialog_spinner, null);
		_spinner = (Spinner) rootView.findViewById(R.id.fragmentDialogSpinnerSpinner);

		// Synchronizes on the adapter when there is one, else on the fragment itself, so the
		// binding cannot overlap other code that locks the same adapter.
		synchronized(_adapter != null ? _adapter : this) {
			if (_adapter != null && _spinner != null) {
				_spinner.setAdapter(_adapter);
			}
			if (_callback != null) {
				_spinner.setOnItemSelectedListener(_callback);
			}
			return rootView;		
		}
    }
	
}
