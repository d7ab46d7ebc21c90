/*
 * Follows the resend-code flow but reports SMS delivery, and logs under the same "RESEND CODE -
 * RESPONSE" tag. The raw body goes to NetUtil.checkAndSaveToken. The first "GsonInfo" entry is
 * then mapped onto phoneValidationSMSSent or phoneValidationSMSSentError.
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

class ResendCodeSmsHandler extends AsyncHttpResponseHandler {

	private final Gson gson;
	private final PhoneValidationCallback callback;
	
	ResendCodeSmsHandler(Gson gson, PhoneValidationCallback callback) {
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
			// The value must be non-empty for success and is passed as the only argument. For
			// example, a first entry named "ok" with an empty value matches neither branch, so no
			// callback runs.
			if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("ok") && !info.get(0).get_Value().equals("")) {
				callback.phoneValidationSMSSent(info.get(0).get_Value());;
			}
			else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
				callback.phoneValidationSMSSentError(info.get(0).get_Value());;
			}
		} else {
			// A missing, empty or unparsable GsonInfo list reports null through
			// phoneValidationSMSSentError.
			callback.phoneValidationSMSSentError(null);
		}

	}

	@Override
	public void onFailure(Throwable error, String errorResponse) {
		// Network-level failures bypass parsing and are handed, with the callback, to
		// NetUtil.handlerOnFailure.
		NetUtil.handlerOnFailure(callback, error);
	}
	
	@Override
	public void onFinish() {
	}
}
