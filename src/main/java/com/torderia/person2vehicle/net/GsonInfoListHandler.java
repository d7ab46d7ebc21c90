/*
 * Handles a vehicle search response for one license plate and reports through a
 * SearchResultCallback. The "NumResults" string selects the path: "0" reports no match for the
 * plate, "1" parses a single vehicle with its optional extra data, private data and call profiles
 * into the DataManager singleton, and any other value stores a vehicle list there. A non-empty
 * "GsonInfo" list is checked independently afterwards, so one response can trigger both a result
 * callback and searchFinishedWithError. JSON errors report "error json".
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.SearchResultCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.P2VCallProfile;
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
 * This class represents an AsyncHttpResponseHandler for search implementation.
 */
class GsonInfoListHandler extends AsyncHttpResponseHandler {

    /**
     * The search results callback for the current search implementation.
     */
    private final SearchResultCallback callback;

    /**
     * The license plate about the search implementation.
     */
    private final String licensePlate;

    /**
     * Instantiates a new GsonInfoListHandler.
     *
     * @param callbackR the callbackR for search implementation.
     * @param licensePlateR the license plate about the search implementation.
     */
    GsonInfoListHandler(final SearchResultCallback callbackR, final String licensePlateR) {
        super();
        this.callback = callbackR;
        this.licensePlate = licensePlateR;
    }

    @Override
    public void onSuccess(final String response) {
        Log.d("searchVehicle - RESPONSE", response);
        NetUtil.checkAndSaveToken(response);
        Gson gson = new Gson();
        JSONObject jo;
        try {
            VehicleXtraDto vehicleXtraDto = null;
            JSONObject jo1;
            JSONArray jo2;
            JSONObject jo0;
            JSONObject jo4;
            JSONArray jo3;
            VehiclePrivateDataDto vehiclePrvDto = null;
            ArrayList<P2VCallProfile> p2vCallProfiles = null;
            ArrayList<VehicleDto> vehicleList;
            ArrayList<GsonInfo> info = null;

            jo = new JSONObject(response);
            // Without "NumResults" and without "GsonInfo" no callback runs at all.
            if (jo.has("NumResults")) {
                // Counts are compared as strings, ignoring case. A value such as "01" matches
                // neither "0" nor "1" and takes the list branch.
                if (jo.getString("NumResults").equalsIgnoreCase("0")) {
                    callback.searchFinishedWithNone(licensePlate);
                } else if (jo.getString("NumResults").equalsIgnoreCase("1")) {
                    // With one result, "Vehicle" must be an object; if it is missing, the
                    // JSONException leads to searchFinishedWithError("error json").
                    jo1 = jo.getJSONObject("Vehicle");
                    final VehicleDto vehicleDto = gson.fromJson(jo1.toString(), VehicleDto.class);
                    if (jo.has("VehicleXtra")) {
                        jo0 = jo.getJSONObject("VehicleXtra");
                        vehicleXtraDto = gson.fromJson(jo0.toString(), VehicleXtraDto.class);
                    }
                    if (jo.has("VehiclePrivateData")) {
                        jo4 = jo.getJSONObject("VehiclePrivateData");
                        vehiclePrvDto = gson.fromJson(jo4.toString(), VehiclePrivateDataDto.class);
                    }
                    if (jo.has("P2VCallProfile")) {
                        jo3 = jo.getJSONArray("P2VCallProfile");
                        Type collectionType = new P2VProfileListToken(this).getType();
                        p2vCallProfiles = gson.fromJson(jo3.toString(), collectionType);
                    }
                    // All four DataManager fields are set, nulls included, before
                    // searchFinishedWithOne. Absent optional keys therefore replace earlier values
                    // with null.
                    DataManager.sharedManager().setVehicleDto(vehicleDto);
                    DataManager.sharedManager().setVehiclePrivateDataDto(vehiclePrvDto);
                    DataManager.sharedManager().setVehicleXtraDto(vehicleXtraDto);
                    DataManager.sharedManager().setListP2VCallProfileReceiver(p2vCallProfiles);
                    callback.searchFinishedWithOne();
                } else {
                    // Any count other than "0" or "1" expects "Vehicle" to be an array. An object
                    // here throws JSONException and ends in searchFinishedWithError("error json").
                    jo2 = jo.getJSONArray("Vehicle");
                    Type collectionType = new VehicleDtoListToken(this).getType();
                    vehicleList = gson.fromJson(jo2.toString(), collectionType);
                    DataManager.sharedManager().setVehicleList(vehicleList);
                    callback.searchFinishedWithVarious();
                }
            }
            // "GsonInfo" is read even after a result callback has already run.
            if (jo.has("GsonInfo")) {
                jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new GsonInfoListToken(this).getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
            // A first entry named "error" passes its value; a first entry with any other name
            // passes null.
            if (info != null && !info.isEmpty()) {
                if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                    callback.searchFinishedWithError(info.get(0).get_Value());
                } else {
                    callback.searchFinishedWithError(null);
                }
            }
        } catch (JSONException e) {
            // The exception may come after a result callback, in which case the caller receives
            // both.
            Log.e(NetUtil.LOG_TAG, "searchVehicle()", e);
            callback.searchFinishedWithError("error json");
        }
    }

    @Override
    public void onFailure(final Throwable error, final String content) {
        NetUtil.handlerOnFailure(callback, error);
    }
}
