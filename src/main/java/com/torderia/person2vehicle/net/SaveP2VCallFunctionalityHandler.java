/*
 * Handles the response to saving call profiles. It logs the body, passes it to
 * NetUtil.checkAndSaveToken, and parses the optional P2VCallProfile and GsonInfo arrays. An empty
 * or absent GsonInfo list reports the profiles through matrixCommEdited, and a first entry named
 * "error" reports its value through matrixCommChannelsError.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.MatrixCommCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.P2VCallProfile;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SaveP2VCallFunctionalityHandler extends AsyncHttpResponseHandler {
    private final MatrixCommCallback callback;

    SaveP2VCallFunctionalityHandler(MatrixCommCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(String response) {
        Log.d(NetUtil.LOG_TAG, String.format("getCommChannels-SUCCESS: %s", new Object[]{response}));
        NetUtil.checkAndSaveToken(response);

        // Stays null when the body has no P2VCallProfile key, and matrixCommEdited then receives
        // null.
        ArrayList<P2VCallProfile> profiles = null;
        ArrayList<GsonInfo> info = null;

        // A JSONException is swallowed and whatever was parsed before it is still used, so an
        // unparsable body leads to matrixCommEdited(null).
        try {
            JSONObject json = new JSONObject(response);
            Gson gson = new Gson();
            JSONArray array;
            Type type;
            if(json.has("P2VCallProfile")) {
                array = json.getJSONArray("P2VCallProfile");
                type = (new TypeToken<ArrayList<P2VCallProfile>>() {}.getType());
                profiles = gson.fromJson(array.toString(), type);
            }

            if(json.has("GsonInfo")) {
                array = json.getJSONArray("GsonInfo");
                type = (new TypeToken<ArrayList<GsonInfo>>() {}).getType();
                info = gson.fromJson(array.toString(), type);
            }
        } catch (JSONException e) {
        }

        // A non-empty GsonInfo whose first entry is not named "error" fires no callback at all.
        if(info != null && !info.isEmpty()) {
            if(info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                this.callback.matrixCommChannelsError(info.get(0).get_Value());
            }
        } else {
            this.callback.matrixCommEdited(profiles);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
