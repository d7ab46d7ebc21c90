package com.torderia.person2vehicle.help;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.ActivityVisibleCallback;
import com.torderia.person2vehicle.ui.fragment.ConfirmActionFragmentDialog;
import com.torderia.person2vehicle.ui.fragment.FragmentDialogProgress;
import com.torderia.person2vehicle.ui.fragment.FragmentDialogText;

/**
 * ctx must be an Activity implementing ActivityVisibleCallback and extending FragmentActivity, or
 * the casts throw ClassCastException.
 */
public class DialogHelper {
	
	/**
	 * Tracks a single progress dialog. A second show replaces the reference, so the earlier dialog
	 * can no longer be dismissed through dismissProgressDialog.
	 */
	private static FragmentDialogProgress fdp;
	
	/**
	 * Muestra un fragment dialog de error con el mensaje indicado.
	 * @param ctx el contexto de la Activity que la invoca.
	 * @param error el mensaje de error a mostrar.
	 */
	public static void showErrorDialog(Context ctx, String error) {
		// Shows nothing when ctx is null or the activity is not visible.
		if (ctx == null || !((ActivityVisibleCallback) ctx).isVisible()) return;
		
		FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
		FragmentDialogText.create(ctx.getString(R.string.error), error).show(fm, "error_fragment");	
	}
	
	/**
	 * Muestra un fragment dialog de texto con el mensaje indicado.
	 * @param ctx el contexto de la Activity que la invoca.
	 * @param title el título del dialog.
	 * @param text texto a mostrar.
	 */
	public static void showTextDialog(Context ctx, String title, String text) {
		if (ctx == null || !((ActivityVisibleCallback) ctx).isVisible()) return;
		
		FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
		FragmentDialogText.create(title, text).show(fm, "text_fragment");	
	}
	
	/**
	 * Muestra un fragment dialog con la información de confirmación.
	 * @param ctx el contexto de la Activity que la invoca.
	 * @param title el título del diálog.
	 * @param text el texto que quieres mostrar por pantalla.
	 * @param buttonOK Palabra para el botón "OK".
	 * @param buttonCancel Palabra para el botón "Cancel".
	 */
	public static void showConfirmActionDialog(Context ctx, String title, String text, String buttonOK, String buttonCancel) {
		if (ctx == null || !((ActivityVisibleCallback) ctx).isVisible()) return;
	
		FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
		ConfirmActionFragmentDialog.create(title, text, buttonOK, buttonCancel).show(fm, "confirm_fragment");
	}
	
	/**
	 * Muestra un fragment dialog en modo indeterminado.
	 * Sirve para indicar al usuario que se está realizando una petición/descarga/procesamiento
	 * Impide interactuar con el resto de la app
	 * @param ctx el contexto de la Activity que la invoca.
	 * @param title el título del diálog
	 * @param text el texto que quieres mostrar por pantalla
	 */
	public static void showProgressDialog(Context ctx, String title, String text) {
		// When skipped, fdp keeps any previous dialog, so a later dismiss still closes that one.
		if (ctx == null || !((ActivityVisibleCallback) ctx).isVisible()) return;
		
		FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
		fdp = FragmentDialogProgress.create(title, text);
		fdp.show(fm, "progress_fragment");
	}
	
	/**
	 * Same as above, but cancelable is passed to FragmentDialogProgress.
	 */
	public static void showProgressDialog(Context ctx, String title, String text, boolean cancelable) {
		if (ctx == null || !((ActivityVisibleCallback) ctx).isVisible()) return;
		
		FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
		fdp = FragmentDialogProgress.create(title, text, cancelable);
		fdp.show(fm, "progress_fragment");
	}
	
	/**
	 * Cierra el fragment dialog acutal que muestra un progress circular
	 */
	public synchronized static void dismissProgressDialog(Context ctx) {
		if (fdp != null) {
			fdp.dismissAllowingStateLoss();
			// Cleared so a repeated call is a no-op.
			fdp = null;
		}
	}
	
	

}
