/*
 * Handles the reply to a profile privacy request. onSuccess decodes the "privacyGroup" array as a
 * list of strings, stores it as the public properties in the shared DataManager and then calls the
 * no-argument loadToggleSettings; a missing key or a JSONException calls loadToggleSettings(null)
 * instead. Failures go to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.MyProfilePrivacySettings;
import com.torderia.person2vehicle.data.DataManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles and parses the answer from the server after a request to gather the profile's privacy values.
 */
class MyProfilePrivacyHandler extends AsyncHttpResponseHandler {

    private final MyProfilePrivacySettings callback;

    MyProfilePrivacyHandler(MyProfilePrivacySettings settings) {
        this.callback = settings;
    }

    @Override
    public void onSuccess(String response) {
        // called when response HTTP status is "200 OK"
        Log.d("MyProfilePrivacy - RESPONSE", response);
        NetUtil.checkAndSaveToken(response);
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            /** Fetching the data **/
            if (jo.has("privacyGroup")) {
                JSONArray jo2 = jo.getJSONArray("privacyGroup");
                Type collectionType = new MyProfilePrivacyTypeToken(this).getType();
                ArrayList<String> publicProperties = gson.fromJson(jo2.toString(), collectionType);
                // The list is not passed to loadToggleSettings, so DataManager is where it is
                // handed over, and it is stored before that call.
                DataManager.sharedManager().setPublicProperties(publicProperties);
                callback.loadToggleSettings();
            } else {
                callback.loadToggleSettings(null);
            }
        } catch (JSONException e) {
            callback.loadToggleSettings(null);
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(callback, e);
    }
}
