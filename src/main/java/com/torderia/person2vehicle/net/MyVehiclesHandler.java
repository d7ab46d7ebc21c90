/*
 * Handles the reply to a vehicle-list request. onSuccess parses the JSON object, decodes the
 * optional "Vehicle" array into VehicleDto items, stores them at once in the shared DataManager,
 * and decodes the optional "GsonInfo" array; it then calls myVehiclesDataLoaded or
 * myVehiclesDataLoadedError. onStart and onFinish do nothing, and failures go to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.MyVehiclesDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles and parses the answer from the server after a request for the MyVehicles data.
 */
class MyVehiclesHandler extends AsyncHttpResponseHandler {

    private final MyVehiclesDataCallback callback;

    MyVehiclesHandler(MyVehiclesDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response) {
        // called when response HTTP status is "200 OK"
        Log.d(NetUtil.LOG_TAG, String.format("getVehicleList-SUCCESS: %s", response));
        NetUtil.checkAndSaveToken(response);
        ArrayList<VehicleDto> vehicleList = null;
        ArrayList<GsonInfo> info = null;
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            /** Vehicle data **/
            if (jo.has("Vehicle")) {
                JSONArray jo2 = jo.getJSONArray("Vehicle");
                Type collectionType = new MyVehiclesVehicleTypeToken(this).getType();
                vehicleList = gson.fromJson(jo2.toString(), collectionType);
                // Stored before GsonInfo is read, so the list stays in DataManager even if a later
                // step throws JSONException.
                DataManager.sharedManager().setMyVehicleList(vehicleList);
            }
            /** GSONInfo errors **/
            if (jo.has("GsonInfo")) {
                JSONArray jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new MyVehiclesGsonInfoTypeToken(this).getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            // No early return here: whatever was decoded before the exception still drives the
            // choice below, and nothing decoded ends in an error with no message.
            e.printStackTrace();
        }
        /** Callback and data loading **/
        if (vehicleList != null) {
            // Any decoded list counts as success, so an empty "Vehicle" array reaches this call
            // rather than an error.
            callback.myVehiclesDataLoaded(vehicleList);
        } else if ((info != null) && !info.isEmpty()) {
            // Only the first GsonInfo entry is read: a name of "error" passes its value as the
            // message, anything else passes null.
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                callback.myVehiclesDataLoadedError(info.get(0).get_Value());
            } else {
                callback.myVehiclesDataLoadedError(null);
            }
        } else {
            callback.myVehiclesDataLoadedError(null);
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(callback, e);
    }

    @Override
    public void onFinish() {
    }
}
