/*
 * Parses a delete-vehicle response and reports to a DeleteVehicleDataCallback. onSuccess logs the
 * body and passes it to NetUtil.checkAndSaveToken. It decodes the optional GsonInfo array and
 * Vehicle object, then picks one of four branches. Failures of the request itself go to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.DeleteVehicleDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delete-vehicle handler. Every successful response leads to exactly one callback call.
 */
class DeactivateVehicleHandler extends AsyncHttpResponseHandler {
    private final DeleteVehicleDataCallback callback;

    DeactivateVehicleHandler(DeleteVehicleDataCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("DELETE VEHICLE - RESPONSE", response);
        NetUtil.checkAndSaveToken(response);
        ArrayList<GsonInfo> gsonInfoList = null;
        VehicleDto vehicle = null;
        try {
            // A new Gson is built for each response, unlike CreateContactHandler, which takes one
            // in its constructor.
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            if (jo.has("GsonInfo")) {
                Type type = new TypeToken<ArrayList<GsonInfo>>() {
                }.getType();
                JSONArray js = jo.getJSONArray("GsonInfo");
                gsonInfoList = gson.fromJson(js.toString(), type);
            }
            if (jo.has("Vehicle")) {
                JSONObject jsonObject = jo.getJSONObject("Vehicle");
                vehicle = gson.fromJson(jsonObject.toString(), VehicleDto.class);
            }
        } catch (JSONException e) {
            // A JSONException is only printed. Whatever was decoded before it still drives the
            // branches below.
            e.printStackTrace();
        }
        // A parsed Vehicle wins over any GsonInfo entries, and only its id is passed back.
        if (vehicle != null) {
            this.callback.deleteVehicleOk(vehicle.GetId());
        } else if (gsonInfoList == null || gsonInfoList.isEmpty()) {
            // Neither a Vehicle nor any GsonInfo entry was read, so the error is reported with a
            // null message.
            this.callback.deleteVehicleError(null);
        } else if (gsonInfoList.get(0).get_Name() == null || !gsonInfoList.get(0).get_Name().equals("error")) {
            // A first entry named "ok" also lands here, because only an entry named "error" passes
            // its value to the callback.
            this.callback.deleteVehicleError(null);
        } else {
            this.callback.deleteVehicleError(gsonInfoList.get(0).get_Value());
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }

    public void onFinish() {
    }
}
