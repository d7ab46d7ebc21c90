/*
 * Turns the server reply to an unblock-contact request into a call on an AbuseCallback. The body
 * is logged, passed to NetUtil.checkAndSaveToken and then decoded: its "GsonInfo" array is read
 * with the injected Gson through UnblockContactTypeToken. Transport failures skip parsing and go
 * to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.AbuseCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UnblockContactHandler extends AsyncHttpResponseHandler {
	private final Gson gson;
	private final AbuseCallback callback;

	UnblockContactHandler(Gson gson, AbuseCallback callback) {
		this.gson = gson;
		this.callback = callback;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		Log.d("UNBLOCK CONTACT - RESPONSE", response);
		
		NetUtil.checkAndSaveToken(response);

		// Stays null when the key is missing or the JSON is malformed, since the catch only prints
		// the trace; both cases end in the empty-list branch below.
		ArrayList<GsonInfo> info = null;
		try {
			JSONObject jo = new JSONObject(response);
			if (jo.has("GsonInfo")) {
				JSONArray jo2 = jo.getJSONArray("GsonInfo");
				Type collectionType = new UnblockContactTypeToken(this).getType();
				info = gson.fromJson(jo2.toString(), collectionType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the first entry is inspected. Example: an entry named "ok" with value "1" leads to
		// onUnblockOK, one named "error" with value "x" leads to onUnblockError("x"), and an empty
		// list gives onUnblockError("").
		if (info == null || info.isEmpty()) {
			callback.onUnblockError("");
		} else {
			if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("ok")
					&& !info.get(0).get_Value().equals("")) {

				callback.onUnblockOK();
			} else if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("error")) {

				callback.onUnblockError(info.get(0).get_Value());
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String response) {
		NetUtil.handlerOnFailure(callback, e);
	}
	
	@Override
	public void onFinish() {
	
	}
}
