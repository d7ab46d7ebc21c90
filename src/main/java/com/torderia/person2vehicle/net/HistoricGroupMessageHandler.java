/*
 * Handles the HTTP response for fetching past group messages and reports to a GroupChatCallback. A
 * "GroupMessages" array is turned into GroupMessage objects through HistoricGroupMessageTypeToken,
 * reversed, stored in DataManager and delivered through onReceiveGroupHistoric. A "GsonInfo" array
 * and an "Error" string are read afterwards and decide whether an error is reported as well.
 * Transport failures go to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.GroupChatCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get historic group messages. Return a list of GroupMessage and/or a gsonInfo.
 */
class HistoricGroupMessageHandler extends AsyncHttpResponseHandler {
	private final GroupChatCallback	callback;

	HistoricGroupMessageHandler(final GroupChatCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(final String response) {
		if (response != null) {
			Log.d("GET HISTORIC GROUP MESSAGE - SUCCESS", response);
			NetUtil.checkAndSaveToken(response);
			ArrayList<GroupMessage> groupMessages = null;
			ArrayList<GsonInfo> info = null;
			String error = null;

			try {
				final JSONObject jo = new JSONObject(response);
				final Gson gson = new Gson();

				if (jo.has("GroupMessages")) {
					final JSONArray jo2 = jo.getJSONArray("GroupMessages");
					final Type collectionType = new HistoricGroupMessageTypeToken(this).getType();
					groupMessages = gson.fromJson(jo2.toString(), collectionType);
					// The list is reversed in place, so DataManager and the callback both get the
					// same object, in the reverse of the order the server sent.
					Collections.reverse(groupMessages);
					
					DataManager.sharedManager().setGroupMessages(groupMessages);
					callback.onReceiveGroupHistoric(groupMessages);
				}
				if (jo.has("GsonInfo")) {
					final JSONArray jo2 = jo.getJSONArray("GsonInfo");
					final Type collectionType = new HistoricGroupMessageGsonInfoTypeToken(this).getType();
					info = gson.fromJson(jo2.toString(), collectionType);
				}
				if (jo.has("Error")) {
					error = jo.getString("Error");
				}
				// The Error field matters only when GsonInfo is absent or empty; a non-empty
				// GsonInfo takes precedence, and a first entry named neither "ok" nor "error"
				// reports nothing.
				if (info == null || info.isEmpty()) {
					if (error != null) {
						callback.onReceiveGroupHistoricError(error);
					}
				} else {
					if (info.get(0).get_Name() != null
							&& info.get(0).get_Name().equals("ok")) {
						// messages were already delivered above
					} else if (info.get(0).get_Name() != null
							&& info.get(0).get_Name().equals("error")) {
						callback.onReceiveGroupHistoricError(info.get(0)
								.get_Value());
					}
				}
			} catch (final JSONException e) {
				e.printStackTrace();
				// Messages delivered before the exception stay delivered, so the callback can see
				// both the list and this empty-message error.
				callback.onReceiveGroupHistoricError("");
			}
		} else {
			// A null body is reported as an error with an empty message.
			callback.onReceiveGroupHistoricError("");
		}
	}

	@Override
	public void onFailure(final Throwable e, final String response) {
		NetUtil.handlerOnFailure(callback, e);
	}
}
