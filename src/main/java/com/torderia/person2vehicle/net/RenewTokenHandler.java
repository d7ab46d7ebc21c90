/*
 * Receives the reply to a token-renewal request. On success, the body is passed to
 * NetUtil.checkAndSaveToken and the callback is never called. Only failures reach the callback,
 * through NetUtil.handlerOnFailure.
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

class RenewTokenHandler extends AsyncHttpResponseHandler {

	private final PhoneValidationCallback callback;
	
	RenewTokenHandler(PhoneValidationCallback callback) {
		super();
		
		this.callback = callback;
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		Log.d(NetUtil.LOG_TAG, "RENEW TOKEN - RESPONSE" + response);
		
		// The token check comes before parsing, so it runs even if the body is not JSON.
		NetUtil.checkAndSaveToken(response);
		
		ArrayList<GsonInfo> info = null;
		try {
			JSONObject jo = new JSONObject(response);
			if ( jo.has("GsonInfo")) {
				Gson gson = new Gson();
				JSONArray gsonInfoJsonArray = jo.getJSONArray("GsonInfo");
				Type listType = new GsonInfoListToken().getType();
				info = gson.fromJson(gsonInfoJsonArray.toString(), listType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable error,
                          String errorResponse) {
		// A null callback is allowed here; failures are forwarded to NetUtil.handlerOnFailure only
		// when one was supplied.
		if (callback != null) {
			NetUtil.handlerOnFailure(callback, error);
		}
	}
	
	@Override
	public void onFinish() {
	}
}
