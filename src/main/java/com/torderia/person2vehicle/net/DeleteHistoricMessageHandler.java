/*
 * Reports the result of deleting chat history to a ChatCallback. Each reply is decoded with a
 * fresh Gson, and only the first "GsonInfo" entry is read. Transport failures go to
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

class DeleteHistoricMessageHandler extends AsyncHttpResponseHandler {
	
	private final ChatCallback callback;
	
	DeleteHistoricMessageHandler(ChatCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onSuccess(String response) {

		Log.d("DELETE HISTORIC MESSAGE - SUCCESS", response);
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
			// "ok" is matched ignoring case here, while "error" needs an exact match. A name that
			// matches neither fires no callback.
			if (info.get(0).get_Name() != null && info.get(0).get_Name().equalsIgnoreCase("ok")) {
				callback.onDeleteHistoricOk();;
			}
			else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
				callback.onDeleteHistoricError(info.get(0).get_Value());
			}
		} else {
			// A body without GsonInfo, with an empty array, or one that throws JSONException ends
			// here with a null message.
			callback.onDeleteHistoricError(null);
		}
	}

	@Override
	public void onFailure(Throwable error, String errorResponse) {
		NetUtil.handlerOnFailure(callback, error);
	}

}
