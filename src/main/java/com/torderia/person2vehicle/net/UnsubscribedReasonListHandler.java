/*
 * Handles the response that lists unsubscribe reasons. The reasons arrive as name-value pairs
 * under UnsubscribedReason._NameValues and are parsed into GsonInfo objects, the same type as the
 * status list. Any response without a parsed reason list ends in unsuscribeReasonListError, which
 * carries the first GsonInfo value only when that entry is named "error" and null otherwise.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.UnsuscribeReasonListCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UnsubscribedReasonListHandler extends AsyncHttpResponseHandler {

    private final UnsuscribeReasonListCallback callback;

    UnsubscribedReasonListHandler(final UnsuscribeReasonListCallback reasonCallback) {
        super();
        this.callback = reasonCallback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(final String response) {
        Log.d("UNSUSCRIBE REASON - RESPONSE", response);
        NetUtil.checkAndSaveToken(response);
        Type collectionType;
        ArrayList<GsonInfo> infoList = null;
        ArrayList<GsonInfo> reasonList = null;
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            JSONObject jo0;
            JSONArray jo3;
            JSONArray jo2;
            // Both keys are read independently, and the reasons win below when both are present.
            if (jo.has("UnsubscribedReason")) {
                jo0 = jo.getJSONObject("UnsubscribedReason");
                jo3 = jo0.getJSONArray("_NameValues");
                collectionType = new UnsubscribedReasonListTypeToken(this).getType();
                reasonList = gson.fromJson(jo3.toString(), collectionType);
            }
            if (jo.has("GsonInfo")) {
                jo2 = jo.getJSONArray("GsonInfo");
                collectionType = new UnsubscribedReasonListGsonInfoTypeToken(this).getType();
                infoList = gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            // Only printed: a failure after the reasons were parsed still reports them, while an
            // unparsable body ends in unsuscribeReasonListError(null).
            e.printStackTrace();
        }

        // An empty reason array still counts as success, since only null is checked.
        if (reasonList != null) {
            this.callback.unsuscribeReasonListOk(reasonList);
        } else {
            if (infoList != null && !infoList.isEmpty()) {
                if (infoList.get(0).get_Name() != null && infoList.get(0).get_Name().equals("error")) {
                    callback.unsuscribeReasonListError(infoList.get(0).get_Value());
                } else {
                    // A first entry not named "error" still reports an error, but with no text.
                    callback.unsuscribeReasonListError(null);
                }
            } else {
                callback.unsuscribeReasonListError(null);
            }
        }
    }

    @Override
    public void onFailure(final Throwable error, final String content) {
        NetUtil.handlerOnFailure(callback, error);
    }

    @Override
    public void onFinish() {
    }
}
