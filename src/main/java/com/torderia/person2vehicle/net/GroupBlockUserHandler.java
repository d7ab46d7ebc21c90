/*
 * Handles a block-user-from-group response and reports to a GroupCallback. onSuccess parses the
 * "GsonInfo" array and maps its first entry to onBlockUserOk when it is named "ok" with a
 * non-empty value, to onBlockUserError with its value when it is named "error", and to
 * onBlockUserError("") when the list is missing or empty. Transport failures go through
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.GroupCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Block user from group service. Return a gsonInfo.
 */
class GroupBlockUserHandler extends AsyncHttpResponseHandler {
	private final GroupCallback	callback;

	GroupBlockUserHandler(final GroupCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(final String response) {
		// String.valueOf makes a null body log as the text "null".
		Log.d("BLOCKUSER - RESPONSE", String.valueOf(response));
		NetUtil.checkAndSaveToken(response);

		ArrayList<GsonInfo> info = null;
		final Gson gson = new Gson();
		try {
			// A null body is parsed as "", which throws JSONException, leaves info null and ends
			// in onBlockUserError("").
			final JSONObject jo = new JSONObject(response == null ? "" : response);
			if (jo.has("GsonInfo")) {
				final JSONArray jo2 = jo.getJSONArray("GsonInfo");
				final Type collectionType = new GroupBlockUserGsonInfoTypeToken(this).getType();
				info = gson.fromJson(jo2.toString(), collectionType);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		if (info == null || info.isEmpty()) {
			callback.onBlockUserError("");
		} else {
			// A first entry named "ok" with an empty value, or carrying any other name, triggers
			// neither callback.
			if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("ok")
					&& !info.get(0).get_Value().equals("")) {
				callback.onBlockUserOk(info.get(0).get_Value());
			} else if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("error")) {
				callback.onBlockUserError(info.get(0).get_Value());
			}
		}
	}

	@Override
	public void onFailure(final Throwable e, final String response) {
		NetUtil.handlerOnFailure(callback, e);
	}

	@Override
	public void onFinish() {
	}
}
