/*
 * Handles the response to the call-profile toggles request. It logs the body and passes it to
 * NetUtil.checkAndSaveToken, then uses Gson to parse the P2VCallProfile array and the optional
 * GsonInfo array. GsonInfo decides which callback fires: an empty or absent list reports the
 * profiles as loaded, and a first entry named "error" reports its value as an error.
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

class P2VCallFunctionalityTogglesHandler extends AsyncHttpResponseHandler {
    private final MatrixCommCallback callback;

    P2VCallFunctionalityTogglesHandler(MatrixCommCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(String response) {
        Log.d(NetUtil.LOG_TAG, String.format("getP2VCallFuntionalityGetToggles-SUCCESS: %s", new Object[]{response}));
        NetUtil.checkAndSaveToken(response);

        Gson gson = new Gson();
        ArrayList<GsonInfo> info = null;
        // Starts empty rather than null; if parsing throws, only the error callback fires and the
        // loaded callback is not called.
        ArrayList<P2VCallProfile> profiles = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(response);
            // getJSONArray throws when the key is missing, so a body without P2VCallProfile ends
            // in matrixCommTogglesValuesLoadedError(null).
            JSONArray array = json.getJSONArray("P2VCallProfile");
            Type type = (new TypeToken<ArrayList<P2VCallProfile>>() {}).getType();
            profiles = gson.fromJson(array.toString(), type);
            if(json.has("GsonInfo")) {
                array = json.getJSONArray("GsonInfo");
                type = (new TypeToken<ArrayList<GsonInfo>>() {}).getType();
                info = gson.fromJson(array.toString(), type);
            }
        } catch (JSONException e) {
            this.callback.matrixCommTogglesValuesLoadedError(null);
            return;
        }

        // A non-empty GsonInfo whose first entry is not named "error" fires neither callback, so
        // the caller gets no answer.
        if(info != null && !info.isEmpty()) {
            if(info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                this.callback.matrixCommTogglesValuesLoadedError(info.get(0).get_Value());
            }
        } else {
            this.callback.matrixCommTogglesValuesLoaded(profiles);
        }
    }

    public void onFailure(Throwable e, String response) {
        // Request failures are handed to NetUtil together with this handler's callback.
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
