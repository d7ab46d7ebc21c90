/*
 * Handles the response to a received-message log request for a ChatCallback. onSuccess saves any
 * token, reads only the "GsonInfo" array, and reports on its first entry. A JSONException goes to
 * NetUtil.handlerOnFailure, the same route transport failures take through onFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messagelog URL callback return a list of GsonInfo.
 */
class ReceiveMessageLogHandler extends AsyncHttpResponseHandler {
	private final ChatCallback	callback;

	ReceiveMessageLogHandler(final ChatCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(final String response) {
		Log.d("MESSAGELOG_RECEIVED - RESPONSE", response);
		NetUtil.checkAndSaveToken(response);

		ArrayList<GsonInfo> info = null;
		try {
			final Gson gson = new Gson();
			JSONObject jo;
			jo = new JSONObject(response);

			if (jo.has("GsonInfo")) {
				final JSONArray jo2 = jo.getJSONArray("GsonInfo");
				// The token's subclass keeps the element type at runtime, so Gson builds GsonInfo
				// objects rather than generic maps.
				final Type collectionType = new ReceiveMessageLogGsonInfoTypeToken(this).getType();
				info = gson.fromJson(jo2.toString(), collectionType);
			}
		} catch (final JSONException e1) {
			e1.printStackTrace();
			// There is no return here, but info is still null after any JSONException, so the
			// checks below send no second callback.
			NetUtil.handlerOnFailure(callback, e1);
		}

		// A missing or empty GsonInfo in a parsed response produces no callback at
		// all.
		if (info != null && !info.isEmpty()) {
			// An "ok" entry counts as success whatever its value, even an empty one. A name other
			// than "ok" or "error" is ignored.
			if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("ok")) {
				// The callback may be null here. The checks skip notification rather than
				// dereferencing it.
				if (callback != null) {
					callback.onReceiveMessage();
				}
			} else if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("error")) {
				if (callback != null) {
					callback.onReceiveMessageError(info.get(0).get_Value());
				}
			}
		}
	}

	@Override
	public void onFailure(final Throwable e, final String response) {
		NetUtil.handlerOnFailure(callback, e);
	}
}
