/*
 * Handles the reply to a new-vehicle post sent with an avatar and reports to a
 * NewVehicleDataCallback. The body is logged under NetUtil.LOG_TAG and passed to
 * NetUtil.checkAndSaveToken. "Vehicle" and "GsonInfo" are then decoded with the injected Gson
 * before either newVehicleOk or newVehicleError is called.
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

class PostNewVehicleWithAvatarHandler extends AsyncHttpResponseHandler {

	private final Gson gson;
	private final NewVehicleDataCallback callback;
	
	PostNewVehicleWithAvatarHandler(Gson gson, NewVehicleDataCallback callback) {
		super();
		
		this.gson = gson;
		this.callback = callback;
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		Log.d(NetUtil.LOG_TAG, String.format("postNewVehicleWithAvatar-RESPONSE: %s", response));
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

		// Success rests only on a non-null, non-zero vehicle id. For example, a reply whose
		// vehicle has id 0 is handled as if the vehicle were absent.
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
		NetUtil.handlerOnFailure(callback, error);
	}
	
	@Override
	public void onFinish() {
	}
}
