/*
 * Handles the response to a leave-group request. The body's "GsonInfo" array is parsed into
 * GsonInfo entries, and only the first entry decides the outcome. "ok" with a non-empty value
 * calls onLeaveGroupOk with that value, and "error" or "ko" calls onLeaveGroupError with the
 * value. Transport failures go to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.GroupChatCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LeaveGroupHandler extends AsyncHttpResponseHandler {
    private final GroupChatCallback callback;

    LeaveGroupHandler(GroupChatCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("LEAVE GROUP - RESPONSE", response);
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
            // A parse error is only printed; info stays null, and the request is reported below as
            // an error with an empty message.
            e.printStackTrace();
        }

        if(info != null && !info.isEmpty()) {
            // An "ok" entry with an empty value, or a first entry with any other name, matches
            // neither branch, so no callback runs at all.
            if(((GsonInfo)info.get(0)).get_Name() != null && ((GsonInfo)info.get(0)).get_Name().equals("ok") && !((GsonInfo)info.get(0)).get_Value().equals("")) {
                this.callback.onLeaveGroupOk(((GsonInfo)info.get(0)).get_Value());
            } else if(((GsonInfo)info.get(0)).get_Name() != null && (((GsonInfo)info.get(0)).get_Name().equals("error") || ((GsonInfo)info.get(0)).get_Name().equals("ko"))) {
                this.callback.onLeaveGroupError(((GsonInfo)info.get(0)).get_Value());
            }
        } else {
            // A missing or empty GsonInfo array is reported as an error with an empty message.
            this.callback.onLeaveGroupError("");
        }

    }

    public void onFailure(Throwable e, String errorResponse) {
        NetUtil.handlerOnFailure(this.callback,e);
    }

    public void onFinish() {
    }

}
