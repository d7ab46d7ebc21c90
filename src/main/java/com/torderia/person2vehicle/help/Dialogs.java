/*
 * Builds dialogs and toasts for a Context. The three dialog methods share one flow: inflate the
 * same layout, fill its title and message views, give that view to an AlertDialog.Builder, then
 * add buttons. The first two return the dialog unshown, so the caller must show it;
 * showAlertDialog shows its dialog at once.
 */
package com.torderia.person2vehicle.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torderia.person2vehicle.R;

public class Dialogs {

	public static Dialog newAlertDialog(Context c, String title, String message,
			String textButton) {

		// Inflated with no parent because the AlertDialog supplies the container; the layout must
		// contain dialog_text and dialog_title, or the setText calls below throw.
		View dialogview = LayoutInflater.from(c).inflate(
				R.layout.dialog_layout, null);
		TextView tv_message = (TextView) dialogview
				.findViewById(R.id.dialog_text);
		TextView tv_title = (TextView) dialogview
				.findViewById(R.id.dialog_title);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
		alertDialogBuilder.setView(dialogview);

		tv_message.setText(message);
		// A null title falls back to a fixed default, while an empty string is shown as given.
		tv_title.setText(title == null ? "Vehway" : title);

		// The empty listener still closes the dialog, because an AlertDialog button dismisses it
		// after its listener runs.
		alertDialogBuilder.setPositiveButton(textButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dialog = alertDialogBuilder.create();
		return dialog;
	}

	/**
	 * Shows a long toast centred on screen instead of at the default bottom position.
	 */
	public static void showToast(Context c, String msg) {
		final Toast toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static Dialog newConfirmDialog(Context c, String title, String message,
			String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveBtnListener,
			DialogInterface.OnClickListener negativeBtnListener, boolean cancelable) {

		View dialogview = LayoutInflater.from(c).inflate(
				R.layout.dialog_layout, null);
		TextView tv_message = (TextView) dialogview
				.findViewById(R.id.dialog_text);
		TextView tv_title = (TextView) dialogview
				.findViewById(R.id.dialog_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setView(dialogview);

		tv_message.setText(message);
		tv_title.setText(title == null ? "Vehway" : title);

		// With cancelable false, the back key and outside taps no longer dismiss the dialog, so
		// the user has to press a button.
		builder.setCancelable(cancelable)
				.setPositiveButton(positiveText, positiveBtnListener)
				.setNegativeButton(negativeText, negativeBtnListener);

		AlertDialog confirmDialog = builder.create();
		return confirmDialog;
	}

	/**
	 * Only whether status is null matters: any non-null value, true or false, adds an OK button,
	 * and null leaves a dialog with no button.
	 */
	public static void showAlertDialog(Context context, String title, String message, Boolean status) {

		View dialogview = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
		TextView tv_message = (TextView) dialogview.findViewById(R.id.dialog_text);
		TextView tv_title = (TextView) dialogview.findViewById(R.id.dialog_title);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog
				.Builder(context);
		alertDialogBuilder.setView(dialogview);

		// set dialog message
		tv_message.setText(message);
		tv_title.setText(title == null ? "Vehway" : title);



		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// Setting OK Button
		if (status != null)
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

		// Showing Alert Message
		alertDialog.show();
	}

}
