/*
 * Handles the response to a log-discount request made for a CampaignCallback. The "GsonInfo" array
 * is parsed, and only its first entry decides the outcome. "ok" with a non-empty value calls
 * onGetLogDiscountOK, which receives no data, and "ko" calls onGetLogDiscountError with the
 * entry's value. A missing or empty array is reported as an error with an empty message. Transport
 * failures go to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.CampaignCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogDiscountHandler extends AsyncHttpResponseHandler {
    private final CampaignCallback callback;

    LogDiscountHandler(CampaignCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("LOG DISCOUNT - RESPONSE", response);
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
            // Parse errors are only printed; info stays null and falls into the empty-message
            // error below.
            e.printStackTrace();
        }

        if(info != null && !info.isEmpty()) {
            if(((GsonInfo)info.get(0)).get_Name() != null && ((GsonInfo)info.get(0)).get_Name().equals("ok") && !((GsonInfo)info.get(0)).get_Value().equals("")) {
                this.callback.onGetLogDiscountOK();
            } else if(((GsonInfo)info.get(0)).get_Name() != null && ((GsonInfo)info.get(0)).get_Name().equals("ko")) {
                // Only "ko" counts as an error here. An "error" entry, like an "ok" entry with an
                // empty value, triggers no callback.
                this.callback.onGetLogDiscountError(((GsonInfo)info.get(0)).get_Value());
            }
        } else {
            this.callback.onGetLogDiscountError("");
        }

    }

    public void onFailure(Throwable e, String errorResponse) {
        NetUtil.handlerOnFailure(this.callback,e);
    }

    public void onFinish() {
    }

}
