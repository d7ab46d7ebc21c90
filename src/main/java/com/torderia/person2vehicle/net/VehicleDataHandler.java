/*
 * Handles the reply to a single-vehicle request. onSuccess decodes up to three JSON objects,
 * "Vehicle", "VehicleXtra" and "VehiclePrivateData", straight into their DTO classes, plus an
 * optional "GsonInfo" array, and then calls vehicleOk or vehicleError on VehicleDataCallback. Only
 * the general vehicle data decides success; the other two parts are passed along even when null.
 * Failures go to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles and parses the answer from the server after a request to get the vehicle's data.
 */
class VehicleDataHandler extends AsyncHttpResponseHandler {

    private final VehicleDataCallback callback;

    VehicleDataHandler(VehicleDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response) {
        // called when response HTTP status is "200 OK"
        Log.d("GET VECHICLE DATA - RESPONSE: ", response);
        NetUtil.checkAndSaveToken(response);
        VehicleDto vehicleDto = null;
        VehiclePrivateDataDto vehiclePrivateDataDto = null;
        VehicleXtraDto vehicleXtraDto = null;
        ArrayList<GsonInfo> info = null;
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            /** Vehicle - general data **/
            if (jo.has("Vehicle")) {
                JSONObject jo2 = jo.getJSONObject("Vehicle");
                // A plain class is enough for a single object; a type token is needed only for the
                // generic GsonInfo list.
                vehicleDto = gson.fromJson(jo2.toString(), VehicleDto.class);
            }
            /** VehicleXtra - specific data **/
            if (jo.has("VehicleXtra")) {
                // Parts are read in this order, so if "VehicleXtra" is not an object the
                // JSONException skips the private data and GsonInfo, while an already decoded
                // Vehicle still leads to success.
                JSONObject jo2 = jo.getJSONObject("VehicleXtra");
                vehicleXtraDto = gson.fromJson(jo2.toString(), VehicleXtraDto.class);
            }
            /** VehiclePrivateData - private data **/
            if (jo.has("VehiclePrivateData")) {
                JSONObject jo2 = jo.getJSONObject("VehiclePrivateData");
                vehiclePrivateDataDto = gson.fromJson(jo2.toString(), VehiclePrivateDataDto.class);
            }
            /** GsonInfo errors **/
            if (jo.has("GsonInfo")) {
                JSONArray jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new VehicleDataGsonInfoTypeToken(this).getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            // Only logged; the choice below works with whatever was decoded before the failure.
            e.printStackTrace();
        }
        /** Callback and data loading **/
        if (vehicleDto != null) {        // Everything went fine
            // vehicleXtraDto and vehiclePrivateDataDto may be null here when their keys were
            // absent or parsing stopped early.
            callback.vehicleOk(vehicleDto, vehicleXtraDto, vehiclePrivateDataDto);
        } else if ((info != null) && !info.isEmpty()) { // Some error occurred on server side
            // Only the first GsonInfo entry is looked at; a name of "error" turns its value into
            // the message, any other name gives null.
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                callback.vehicleError(info.get(0).get_Value());
            } else {
                callback.vehicleError(null);
            }
        } else {
            // Reached when neither a vehicle nor any GsonInfo entry was decoded, including a body
            // that is not a JSON object.
            callback.vehicleError(null);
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
