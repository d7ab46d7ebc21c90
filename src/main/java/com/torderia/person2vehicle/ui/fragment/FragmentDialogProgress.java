package com.torderia.person2vehicle.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog with a title and a text, shown while a request runs. Unless
 * created cancelable, the user cannot close it; the code dismisses it.
 */
public class FragmentDialogProgress extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_TEXT = "text";

	public static FragmentDialogProgress create(String title, String text) {
		return create(title, text, false);
	}

	public static FragmentDialogProgress create(String title, String text, boolean cancelable) {
		FragmentDialogProgress f = new FragmentDialogProgress();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_TEXT, text);
		f.setArguments(args);
		f.setCancelable(cancelable);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getArguments().getString(ARG_TITLE));
		dialog.setMessage(getArguments().getString(ARG_TEXT));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
