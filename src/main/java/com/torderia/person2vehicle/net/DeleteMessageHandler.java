/*
 * Turns the reply to a delete-message request into a ChatCallback call. After logging and
 * NetUtil.checkAndSaveToken, the "GsonInfo" array is decoded with a fresh Gson via
 * DeleteMessageTypeToken, and its first entry decides the outcome. Transport failures go to
 * NetUtil.handlerOnFailure.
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

class DeleteMessageHandler extends AsyncHttpResponseHandler {
	private final ChatCallback callback;

	DeleteMessageHandler(ChatCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(String response) {
		Log.d("DELETE MESSAGE- SUCCESS", response);

		NetUtil.checkAndSaveToken(response);

		// Left null by a missing key or a JSONException, and both of these end in
		// onDeleteMessageError(null).
		ArrayList<GsonInfo> info = null;
		try {
			JSONObject jo = new JSONObject(response);
			if (jo.has("GsonInfo")) {
				Gson gson = new Gson();

				Type collectionType = new DeleteMessageTypeToken(this).getType();
				JSONArray jo2 = jo.getJSONArray("GsonInfo");
				info = gson.fromJson(jo2.toString(), collectionType);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (info == null || info.isEmpty()) {
			callback.onDeleteMessageError(null);
		} else {
			// Success matches "ok" in any letter case and ignores the value, while "error" must
			// match exactly and passes its value on as the message.
			if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equalsIgnoreCase("ok")) {
				callback.onDeleteMessageOk();
			} else if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("error")) {
				callback.onDeleteMessageError(info.get(0).get_Value());
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String response) {
		NetUtil.handlerOnFailure(callback, e);
	}

}
