/*
 * Handles the server reply to a group invite request. The body is logged and passed to
 * NetUtil.checkAndSaveToken, then its GsonInfo array is parsed with Gson. The first entry decides
 * which GroupCallback method runs: "ok" calls onInviteGroupOk, and "ko" passes its value to
 * onInviteGroupError. Transport failures go to NetUtil.handlerOnFailure instead.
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

class InviteGroupHandler extends AsyncHttpResponseHandler {
    private final GroupCallback callback;

    InviteGroupHandler(GroupCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("GROUP INVITE - RESPONSE", response);
        // Runs before parsing, independent of whether the body is valid.
        NetUtil.checkAndSaveToken(response);
        Gson gson = new Gson();
        // Raw list, so each entry is cast to GsonInfo when it is read below.
        ArrayList info = null;

        try {
            JSONObject jo = new JSONObject(response);
            if(jo.has("GsonInfo")) {
                JSONArray infoJson = jo.getJSONArray("GsonInfo");
                // The anonymous TypeToken subclass keeps the ArrayList<GsonInfo> element type that
                // Gson needs to build typed items.
                Type type = (new TypeToken<ArrayList<GsonInfo>>() {
                }).getType();
                info = (ArrayList)gson.fromJson(infoJson.toString(), type);
            }
        } catch (JSONException e) {
            // The exception is only printed and info stays null, so the empty-string error below
            // follows.
            e.printStackTrace();
        }

        // A missing, non-array or empty GsonInfo list reports an empty error string.
        if(info != null && !info.isEmpty()) {
            // The value is not passed on, but "ok" still needs it non-empty to report success.
            if(((GsonInfo)info.get(0)).get_Name() != null && ((GsonInfo)info.get(0)).get_Name().equals("ok") && !((GsonInfo)info.get(0)).get_Value().equals("")) {
                this.callback.onInviteGroupOk();
            } else if(((GsonInfo)info.get(0)).get_Name() != null && ((GsonInfo)info.get(0)).get_Name().equals("ko")) {
                this.callback.onInviteGroupError(((GsonInfo)info.get(0)).get_Value());
            }
        } else {
            this.callback.onInviteGroupError("");
        }

    }

    public void onFailure(Throwable e, String errorResponse) {
        NetUtil.handlerOnFailure(this.callback,e);
    }

    public void onFinish() {
    }

}
