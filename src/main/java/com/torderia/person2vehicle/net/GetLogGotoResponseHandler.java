/*
 * Handles the reply to a log-goto request. It logs the raw body, passes it to NetUtil for token
 * checking, then parses the "GsonInfo" array with Gson and reports to the CampaignCallback through
 * one of its log-goto methods. Only the first list entry decides the outcome. Network failures
 * skip parsing and go to NetUtil's shared failure handler.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.CampaignCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetLogGotoResponseHandler extends AsyncHttpResponseHandler {

    private final CampaignCallback callback;

    GetLogGotoResponseHandler(CampaignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {

    }


    @Override
    public void onSuccess(String responseString) {

        Log.d("LOG GOTO - RESPONSE", responseString);
        NetUtil.checkAndSaveToken(responseString);


        Gson gson = new Gson();
        // Stays null when the body is not JSON or has no "GsonInfo" key, and both cases end in
        // onGetLogGotoError with an empty message.
        ArrayList<GsonInfo> entity = null;


        try {

            JSONObject jo = new JSONObject(responseString);
            JSONArray jo2 = null;

            if ( jo.has("GsonInfo")) {

                jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new GetLogGotoGsonInfoTypeToken(this).getType();
                entity = gson.fromJson(jo2.toString(), collectionType);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (entity != null && !entity.isEmpty()) {

            // Success needs the name "ok" and a non-empty value, while the name "ko" passes its
            // value on as the error text. Any other first entry reaches neither callback.
            if (entity.get(0).get_Name() != null && entity.get(0).get_Name().equals("ok") && !entity.get(0).get_Value().equals("")) {
                callback.onGetLogGotoOK();

            } else if (entity.get(0).get_Name() != null && entity.get(0).get_Name().equals("ko")) {
                callback.onGetLogGotoError(entity.get(0).get_Value());

            }

        } else{
            callback.onGetLogGotoError("");
        }

    }

    @Override
    public void onFinish(){

    }

    @Override
    public void onFailure(Throwable error, String content){

        NetUtil.handlerOnFailure(callback, error);
    }

}
