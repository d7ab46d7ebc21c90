/*
 * Turns the reply to a save-privacy-settings request into a PrivacyCallback call. The three flags
 * given at construction are not used while parsing. On success they are handed back through
 * onSaveChecks, so the caller receives the values the save was made with.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.PrivacyCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrivacySaveHandler extends AsyncHttpResponseHandler {
	private final Gson gson;
	private final PrivacyCallback callback;
	/**
	 * These are the flag values the request was made with, kept only to be returned on success.
	 */
	private final boolean privacyCheck1, privacyCheck2, privacyCheck3;

	PrivacySaveHandler(Gson gson, PrivacyCallback callback,
			boolean privacyCheck1, boolean privacyCheck2, boolean privacyCheck3) {
		this.gson = gson;
		this.callback = callback;
		this.privacyCheck1 = privacyCheck1;
		this.privacyCheck2 = privacyCheck2;
		this.privacyCheck3 = privacyCheck3;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		Log.d("PRIVACY SAVE - RESPONSE", response);

		NetUtil.checkAndSaveToken(response);

		ArrayList<GsonInfo> info = null;
		try {
			JSONObject jo = new JSONObject(response);

			if (jo.has("GsonInfo")) {
				JSONArray jo2 = jo.getJSONArray("GsonInfo");
				Type collectionType = new PrivacySaveTypeToken(this).getType();
				info = gson.fromJson(jo2.toString(), collectionType);
			}

		} catch (JSONException e) {
		}

		// A malformed body is dropped by the empty catch above and, like a missing or empty
		// "GsonInfo" array, reported as onSaveChecksError(null).
		if (info == null || info.isEmpty()) {
			callback.onSaveChecksError(null);
		} else {

			// "error" is matched in any letter case, and any other first entry, not only "ok",
			// counts as success.
			if (info.get(0).get_Name()
					.equalsIgnoreCase("error")) {
				
				callback.onSaveChecksError(info.get(0).get_Value());
				
			} else {
				callback.onSaveChecks(privacyCheck1, privacyCheck2,
						privacyCheck3);
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String response) {
		NetUtil.handlerOnFailure(callback, e);
	}
}
