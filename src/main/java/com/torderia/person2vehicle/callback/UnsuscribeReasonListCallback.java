/*
 * Delivers a reason list as GsonInfo items, or an error string when loading fails.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

public interface UnsuscribeReasonListCallback extends FailureCallback {
    void unsuscribeReasonListOk(ArrayList<GsonInfo> listaMotivos);

    void unsuscribeReasonListError(String error);
}
