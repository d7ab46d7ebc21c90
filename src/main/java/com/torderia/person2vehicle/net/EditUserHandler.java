/*
 * Handles the reply to a user-edit request. The "user" and "userXtra" objects are parsed into DTOs
 * and each is stored in the DataManager singleton, and the "GsonInfo" status list is read. A
 * NewAccountDataCallback is then told whether the edit worked. Success depends on a user object
 * being present, not on the status name.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.NewAccountDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EditUserHandler extends AsyncHttpResponseHandler {

	private final Gson gson;
	private final NewAccountDataCallback callback;
	
	EditUserHandler(Gson gson, NewAccountDataCallback callback) {
		super();
		
		this.gson = gson;
		this.callback = callback;
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		Log.d("EDIT USER - RESPONSE", response);
		UserDto userDto = null;
		ArrayList<GsonInfo> info = null;

		NetUtil.checkAndSaveToken(response);
		
		try {
			
			JSONObject	jo = new JSONObject(response);
			if ( jo.has("user")) {
				JSONObject user = jo.getJSONObject("user");
		   	    userDto = gson.fromJson(user.toString(), UserDto.class);
				if (userDto != null) {
					// Storing happens during the parse, so a JSONException on a later key still
					// leaves the already parsed user saved while an error is reported.
					DataManager.sharedManager().setUserDto(userDto);
				}
			}
			if ( jo.has("userXtra")) {
				JSONObject userXtra = jo.getJSONObject("userXtra");
				UserXtraDto userXtraDto = gson.fromJson(userXtra.toString(), UserXtraDto.class);
				if (userXtraDto != null) {
					DataManager.sharedManager().setUserXtraDto(userXtraDto);
				}				
			}
			if ( jo.has("GsonInfo")) {
				JSONArray gsonInfoJsonArray = jo.getJSONArray("GsonInfo");
				Type listType = new GsonInfoListToken().getType();
				info = gson.fromJson(gsonInfoJsonArray.toString(), listType);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error is reported at once and the method returns, so the decision below
			// never runs on partial data.
			callback.newAccountEditError(null);
			return;
		}

		if (userDto != null) {
			// A parsed user means success. The first GsonInfo value is passed as the message
			// whatever its name, or null when there is no list.
			callback.newAccountEditOk(null, info != null && !info.isEmpty() ? info.get(0).get_Value() : null);;
		} else if (info != null &&  !info.isEmpty()) {	
			// Without a user, only an "error" entry passes its value; any other name reports null.
			if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
				callback.newAccountEditError(info.get(0).get_Value());
			} else {
				callback.newAccountEditError(null);
			}
		} else {
			callback.newAccountEditError(null);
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
