/*
 * Relays the server's answer to a delete-user request to a DeleteUserDataCallback. The raw body
 * goes to NetUtil.checkAndSaveToken first, then the first "GsonInfo" entry picks the callback.
 * HTTP failures are handed to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.DeleteUserDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteUserHandler extends AsyncHttpResponseHandler {

	private final DeleteUserDataCallback callback;
	
	DeleteUserHandler(DeleteUserDataCallback callback) {
		super();
		
		this.callback = callback;
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onSuccess(String response) {
		Log.d("DELETE USER - RESPONSE", response);
		ArrayList<GsonInfo> info = null;
    	
		NetUtil.checkAndSaveToken(response);

		try {
			
			JSONObject jo = new JSONObject(response);
			if ( jo.has("GsonInfo")) {
				Gson gson = new Gson();
				Type listType = new GsonInfoListToken().getType();
				JSONArray gsonInfoJsonArray = jo.getJSONArray("GsonInfo");
 			    info = gson.fromJson(gsonInfoJsonArray.toString(), listType);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (info != null &&  !info.isEmpty()) {
			if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("ok")) {
				// The first deleteUserOk argument is always null; only the entry's value is passed
				// on. An entry named neither "ok" nor "error" calls nothing.
				callback.deleteUserOk(null, info.get(0).get_Value());;
			}
			else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
				callback.deleteUserError(info.get(0).get_Value());;
			}
		} else {
			// No GsonInfo key, an empty list or a JSONException all land here with a null message.
			callback.deleteUserError(null);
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
