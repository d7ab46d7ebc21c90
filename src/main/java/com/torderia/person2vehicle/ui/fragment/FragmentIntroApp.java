/*
 * Support fragment with no behaviour of its own: its only override, onAttach, just calls the
 * superclass.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class FragmentIntroApp extends Fragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

}
