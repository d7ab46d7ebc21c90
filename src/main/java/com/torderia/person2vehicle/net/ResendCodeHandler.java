/*
 * Reports the reply to a resend-code request to a PhoneValidationCallback.
 * NetUtil.checkAndSaveToken sees the raw body first, then the first "GsonInfo" entry decides which
 * callback runs. Transport failures go to NetUtil.handlerOnFailure.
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

class ResendCodeHandler extends AsyncHttpResponseHandler {

	private final Gson gson;
	private final PhoneValidationCallback callback;
	
	ResendCodeHandler(Gson gson, PhoneValidationCallback callback) {
		super();
		
		this.gson = gson;
		this.callback = callback;
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onSuccess(String response) {
		Log.d("RESEND CODE - RESPONSE", response);
		ArrayList<GsonInfo> info = null;
		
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
		
		if (info != null &&  !info.isEmpty()) {
			// Success needs the name "ok" and a non-empty value, which becomes the second argument
			// of phoneValidationCodeSent; the first is always null. An "ok" with an empty value,
			// or an unknown name, triggers no callback.
			if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("ok") && !info.get(0).get_Value().equals("")) {
				callback.phoneValidationCodeSent(null, info.get(0).get_Value());;
			}
			else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
				callback.phoneValidationCodeSentError(info.get(0).get_Value());;
			}
		} else {
			// With no status list at all, phoneValidationCodeSentError is called with null.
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
