/*
 * Dialog asking the user to complete registration of either a user or a vehicle. setType, called
 * before the dialog is shown, picks the message and the label of the negative button, with USER as
 * the default. Both negative buttons call doRegister and the positive button calls
 * showSecondFragment on the host activity, which must implement the listener cast in onAttach.
 */
package com.torderia.person2vehicle.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.FragmentDialogCompleteRegisterListener;

public class FragmentDialogCompleteRegister extends DialogFragment {
    public enum Type {
        USER,
        VEHICLE
    }

    /**
     * setType ignores null, so the switch in onCreateDialog never receives null.
     */
    private Type type = Type.USER;
    FragmentDialogCompleteRegisterListener _callback;

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException when the host activity does not implement the listener.
        _callback = (FragmentDialogCompleteRegisterListener) activity;
        super.onAttach(activity);
    }

    public void setType(Type tp) {
        if (tp != null) {
            type = tp;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Stays -1 only if no case matches; both enum values set it.
        int id = -1;
        switch (type) {
            case USER:
                id = R.string.register_user_text;
                builder.setNegativeButton(R.string.register, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        _callback.doRegister();
                    }

                });
                break;

            case VEHICLE:
                id = R.string.register_vehicle_text;
                builder.setNegativeButton(R.string.register_vehicle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        _callback.doRegister();
                    }

                });
                break;
        }
        builder.setMessage(id);
        // The positive button is the same for both types.
        builder.setPositiveButton(R.string.complet, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                _callback.showSecondFragment();
            }

        });

        return builder.create();
    }
}
