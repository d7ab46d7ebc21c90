/*
 * Turns the server's reply to an add-phone request into a PhoneValidationCallback call. onSuccess
 * logs the body, hands it to NetUtil.checkAndSaveToken, then decodes the "GsonInfo" array with the
 * Gson given at construction. Transport failures skip all of that and go to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.PhoneValidationCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddPhoneHandler extends AsyncHttpResponseHandler {

	private final Gson gson;
	private final PhoneValidationCallback callback;
	
	AddPhoneHandler(Gson gson, PhoneValidationCallback callback) {
		super();
		
		this.gson = gson;
		this.callback = callback;
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onSuccess(String response) {
		Log.d("ADD PHONE - RESPONSE", response);
		ArrayList<GsonInfo> info = null;
    	
		// The token check runs on the raw string before any parsing, so it happens even when the
		// body is not valid JSON.
		NetUtil.checkAndSaveToken(response);

		try {
			
			JSONObject jo = new JSONObject(response);
			if ( jo.has("GsonInfo")) {
				JSONArray gsonInfoJsonArray = jo.getJSONArray("GsonInfo");
				Type listType = new GsonInfoListToken().getType();
				info = gson.fromJson(gsonInfoJsonArray.toString(), listType);
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only the first GsonInfo entry decides the outcome. "ok" passes its value to
		// phoneValidationSMSSent, "error" passes it to phoneValidationCodeSentError, and any other
		// name calls nothing. A missing key, an empty array or a JSONException reports an error
		// with null.
		if (info != null &&  !info.isEmpty()) {
			if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("ok")) {
				callback.phoneValidationSMSSent(info.get(0).get_Value());
			} else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
				callback.phoneValidationCodeSentError(info.get(0).get_Value());
			}
		} else {
			callback.phoneValidationCodeSentError(null);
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
