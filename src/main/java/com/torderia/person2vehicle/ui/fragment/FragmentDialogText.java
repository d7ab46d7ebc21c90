/*
 * The factory stores title and text in the fragment's arguments, from which onCreateDialog builds
 * an AlertDialog with a single OK button.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog showing a title and a text, closed with its OK button.
 */
public class FragmentDialogText extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_TEXT = "text";

	/**
	 * Arguments, unlike fields, survive when Android recreates the fragment, for example after a
	 * rotation.
	 */
	public static FragmentDialogText create(String title, String text) {
		FragmentDialogText f = new FragmentDialogText();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_TEXT, text);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK label is the platform's own string, so it follows the device language.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString(ARG_TITLE))
				.setMessage(getArguments().getString(ARG_TEXT))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
