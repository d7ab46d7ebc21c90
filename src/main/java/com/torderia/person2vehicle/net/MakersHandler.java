/*
 * Turns the body of a makes request into a call on MakersDataCallback. onSuccess parses the JSON
 * object, decodes the optional "Make" array into MakeDto items and the optional "GsonInfo" array
 * into GsonInfo entries through the two type tokens, then picks one of getMakersOk,
 * getMakersEmptyList or getMakersError. onFailure hands transport errors to
 * NetUtil.handlerOnFailure, except for the OTROS vehicle type.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.MakersDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.constant.VehicleType;
import com.torderia.person2vehicle.data.model.fleetdata.MakeDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles and parses the answer from the server after a request to get the car makes.
 */
class MakersHandler extends AsyncHttpResponseHandler {

    private final MakersDataCallback callback;
    /**
     * Read only by onFailure, where it decides whether a failure reaches the callback at all.
     */
    private final VehicleType type;

    MakersHandler(MakersDataCallback callback, VehicleType type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onSuccess(String response) {
        // called when response HTTP status is "200 OK"
        Log.d(NetUtil.LOG_TAG, String.format("getCarmakers-SUCCESS: %s", response));
        // Runs on the raw body before any parsing, so it happens even when the body turns out not
        // to be valid JSON.
        NetUtil.checkAndSaveToken(response);
        ArrayList<MakeDto> makersList = null;
        ArrayList<GsonInfo> info = null;
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            /** Makers data **/
            if (jo.has("Make")) {
                JSONArray jo2 = jo.getJSONArray("Make");
                Type collectionType = new MakersTypeToken(this).getType();
                makersList = gson.fromJson(jo2.toString(), collectionType);
            }
            /** GsonInfo errors **/
            if (jo.has("GsonInfo")) {
                JSONArray jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new MakersGsonInfoTypeToken(this).getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException skips the rest of the try block but keeps what was already decoded;
            // for example, a valid "Make" array followed by a "GsonInfo" that is not an array
            // still reaches getMakersOk. Only when neither list was decoded is an error with no
            // message reported.
            if (makersList == null && info == null) {
                callback.getMakersError(null);
                return;
            }
        }
        /** Callback and data loading **/
        if ((makersList == null) || makersList.isEmpty()) {
            // Reached when no makes came back; a missing or empty GsonInfo means an empty result,
            // shown with the no_maker string.
            if ((info == null) || info.isEmpty()) { // Empty list
                callback.getMakersEmptyList(R.string.no_maker);
            } else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) { // Some error occurred on server side
                // Only the first GsonInfo entry is checked, and its value becomes the message when
                // its name is "error".
                callback.getMakersError(info.get(0).get_Value());
            } else {
                // Any other first entry, including one with a null name, gives an error with no
                // message.
                callback.getMakersError(null);
            }
        } else {
            callback.getMakersOk(makersList);   // Everything went fine
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        Log.d(NetUtil.LOG_TAG, String.format("getCarMakersgetCarMakers %s", response));
        // For VehicleType.OTROS a failure is only logged, so the callback hears nothing about it.
        if (!type.equals(VehicleType.OTROS)) {
            NetUtil.handlerOnFailure(callback, e);
        }
    }
}
