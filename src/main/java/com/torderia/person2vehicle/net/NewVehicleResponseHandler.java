/*
 * Interprets the server's reply to a create-vehicle request for a NewVehicleDataCallback. The
 * "Vehicle" object and the "GsonInfo" list are both decoded with the shared Gson. Success is
 * decided by the vehicle's id, not by the status name.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.NewVehicleDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewVehicleResponseHandler extends AsyncHttpResponseHandler {

	private final Gson gson;
	private final NewVehicleDataCallback callback;
	
	NewVehicleResponseHandler(Gson gson, NewVehicleDataCallback callback) {
		super();
		
		this.gson = gson;
		this.callback = callback;
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		Log.d("NEW VEHICLE - RESPONSE", response);
		VehicleDto vehicleDto = null;
		ArrayList<GsonInfo> info = null;

		NetUtil.checkAndSaveToken(response);
		
		try {
			
			JSONObject	jo = new JSONObject(response);
			if ( jo.has("Vehicle")) {
				JSONObject vehicle = jo.getJSONObject("Vehicle");
		   	    vehicleDto = gson.fromJson(vehicle.toString(), VehicleDto.class);
			}
			if ( jo.has("GsonInfo")) {
				JSONArray gsonInfoJsonArray = jo.getJSONArray("GsonInfo");
				Type listType = new GsonInfoListToken().getType();
				info = gson.fromJson(gsonInfoJsonArray.toString(), listType);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The id must be non-null and non-zero. A vehicle with id 0 is treated like no vehicle and
		// falls through to the status checks.
		if (vehicleDto != null && vehicleDto.GetId() != null && vehicleDto.GetId() != 0) {
			callback.newVehicleOk(vehicleDto.GetId());
		} else if (info != null &&  !info.isEmpty()) {	
			if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
				callback.newVehicleError(info.get(0).get_Value());
			} else {
				callback.newVehicleError(null);
			}
		} else {
			callback.newVehicleError(null);
		}
	}

	@Override
	public void onFailure(Throwable error, String errorResponse) {
		// Failures skip the token check and go to NetUtil.handlerOnFailure with only the error;
		// errorResponse is not passed on.
		NetUtil.handlerOnFailure(callback, error);
	}
	
	@Override
	public void onFinish() {
	}
}
