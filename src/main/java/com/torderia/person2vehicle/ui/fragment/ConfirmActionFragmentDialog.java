/*
 * The static factory packs the four strings into the fragment's arguments, and onCreateDialog
 * reads them back to build an AlertDialog each time the dialog is created.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog with a title, a text and two buttons labelled as given; either button closes it.
 */
public class ConfirmActionFragmentDialog extends DialogFragment {

	/**
	 * Keys shared by create and onCreateDialog, so a renamed key must change in both places.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_TEXT = "text";
	private static final String ARG_OK = "button_ok";
	private static final String ARG_CANCEL = "button_cancel";

	public static ConfirmActionFragmentDialog create(String title, String text, String buttonOk, String buttonCancel) {
		ConfirmActionFragmentDialog f = new ConfirmActionFragmentDialog();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_TEXT, text);
		args.putString(ARG_OK, buttonOk);
		args.putString(ARG_CANCEL, buttonCancel);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both buttons get a null listener, so a press only dismisses the dialog and reports
		// nothing back to the caller.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString(ARG_TITLE))
				.setMessage(getArguments().getString(ARG_TEXT))
				.setPositiveButton(getArguments().getString(ARG_OK), null)
				.setNegativeButton(getArguments().getString(ARG_CANCEL), null)
				.create();
	}
}
