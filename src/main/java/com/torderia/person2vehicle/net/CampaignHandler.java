/*
 * Turns the server's answer to a campaign request into calls on a CampaignCallback. The JSON body
 * is read for a Campaigns array, which Gson maps to a list of CampaignDto, or else for a GsonInfo
 * object carrying an error text. Request failures and unreadable bodies both go to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.CampaignCallback;
import com.torderia.person2vehicle.data.model.campaign.CampaignDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampaignHandler extends AsyncHttpResponseHandler {

    private final CampaignCallback callback;

    CampaignHandler(CampaignCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("GET CAMPAIGN - RESPONSE", response);
        ArrayList campaigns = null;
        String error = null;

        try {
            JSONObject jo = new JSONObject(response);
            Gson gson = new Gson();
            // Campaigns is checked first, so a body holding both keys counts as a result and its
            // GsonInfo is ignored.
            if(jo.has("Campaigns")) {
                JSONArray campaignsJson = jo.getJSONArray("Campaigns");
                // The anonymous TypeToken subclass keeps the ArrayList<CampaignDto> element type,
                // which Gson needs to build CampaignDto objects rather than generic maps.
                Type type = (new TypeToken<ArrayList<CampaignDto>>(){}).getType();
                campaigns = (ArrayList)gson.fromJson(campaignsJson.toString(), type);
            } else if(jo.has("GsonInfo")) {
                JSONObject infoJson = jo.getJSONObject("GsonInfo");
                if(infoJson.has("error")) {
                    error = infoJson.getString("error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            NetUtil.handlerOnFailure(this.callback, e);
            return;
        }

        // An unparsable body goes to the failure handler. Neither key, or no "error" field, leaves
        // both null and fires nothing.
        // An empty Campaigns array still reports success with an empty list.
        if(campaigns != null) {
            this.callback.onGetCampaignOK(campaigns);
        }

        if(error != null) {
            this.callback.onGetCampaignError(error);
        }

    }

    /**
     * Called by the HTTP client when the request itself fails; the body text is not read.
     */
    public void onFailure(Throwable e, String errorResponse) {
        NetUtil.handlerOnFailure(this.callback,e);
    }

    public void onFinish() {
    }

}
