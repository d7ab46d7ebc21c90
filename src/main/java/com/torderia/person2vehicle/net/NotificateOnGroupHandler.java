/*
 * Handles the response to a group notification request for a GroupCallback. The "GsonInfo" array
 * is parsed, and only its first entry decides the outcome. "ok" with a non-empty value calls
 * onNotificateOk, which receives no data, and "error" or "ko" calls onNotificateError with the
 * entry's value. A missing or empty array reports an empty message. Transport failures go to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.GroupCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificateOnGroupHandler extends AsyncHttpResponseHandler {
    private final GroupCallback callback;

    NotificateOnGroupHandler(GroupCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("GROUP NOTIFICATE - RESPONSE", response);
        NetUtil.checkAndSaveToken(response);
        Gson gson = new Gson();
        ArrayList info = null;

        try {
            JSONObject jo = new JSONObject(response);
            if(jo.has("GsonInfo")) {
                JSONArray infoJson = jo.getJSONArray("GsonInfo");
                Type type = (new TypeToken<ArrayList<GsonInfo>>() {
                }).getType();
                info = (ArrayList)gson.fromJson(infoJson.toString(), type);
            }
        } catch (JSONException e) {
            // A parse error is only printed; info stays null and the request is reported below
            // with an empty error message.
            e.printStackTrace();
        }

        if(info != null && !info.isEmpty()) {
            // An "ok" entry with an empty value, or a first entry with any other name, matches
            // neither branch, so no callback runs.
            if(((GsonInfo)info.get(0)).get_Name() != null && ((GsonInfo)info.get(0)).get_Name().equals("ok") && !((GsonInfo)info.get(0)).get_Value().equals("")) {
                this.callback.onNotificateOk();
            } else if(((GsonInfo)info.get(0)).get_Name() != null && (((GsonInfo)info.get(0)).get_Name().equals("error") || ((GsonInfo)info.get(0)).get_Name().equals("ko"))) {
                this.callback.onNotificateError(((GsonInfo)info.get(0)).get_Value());
            }
        } else {
            this.callback.onNotificateError("");
        }

    }

    public void onFailure(Throwable e, String errorResponse) {
        NetUtil.handlerOnFailure(this.callback,e);
    }

    public void onFinish() {
    }

}
