/*
 * Handles the response to sending a group message with a file. It differs from
 * SendGroupMessageHandler in three ways: a null response is reported as an error, only the id and
 * chat key are copied into the local message, and a parsed GroupMessage counts as success even
 * when GsonInfo reports an error.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback of the send message for group service. Return the GroupMessage and a gsonInfo.
 */
class SendGroupMessageWithFileHandler extends AsyncHttpResponseHandler {
	private final GroupChatCallback	callback;
	private final GroupMessage		message;

	private final Gson				gson;

	SendGroupMessageWithFileHandler(final GroupMessage message, final Gson gson,
			final GroupChatCallback callback) {
		this.message = message;
		this.gson = gson;
		this.callback = callback;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(final String response) {
		// Guards the log call and the token check below, which take the response directly; a null
		// body is reported with an empty error text.
		if (response == null) {
			callback.onSendGroupMessageError("");
			return;
		}
		Log.d("SEND MESSAGE - RESPONSE", response);
		NetUtil.checkAndSaveToken(response);

		GroupMessage groupMessage = null;
		final GroupMessage groupMessageOld = message;
		ArrayList<GsonInfo> info = null;

		try {
			final JSONObject jo = new JSONObject(response);

			if (jo.has("GroupMessage")) {
				final JSONObject jo2 = jo.getJSONObject("GroupMessage");
				groupMessage = gson.fromJson(jo2.toString(),
						GroupMessage.class);

				// The creation timestamp is not copied here, unlike in SendGroupMessageHandler.
				groupMessageOld.set_GroupMessageId(groupMessage
						.get_GroupMessageId());
				groupMessageOld.set_GroupChatKey(groupMessage
						.get_GroupChatKey());
				DataManager.sharedManager().setGroupMessage(groupMessageOld);
			}
			if (jo.has("GsonInfo")) {
				final JSONArray jo2 = jo.getJSONArray("GsonInfo");
				final Type collectionType = new SendGroupMessageWithFileGsonInfoTypeToken(this).getType();
				info = gson.fromJson(jo2.toString(), collectionType);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		// Order matters: a parsed message wins over GsonInfo, and a non-empty GsonInfo whose first
		// entry is not named "error" fires no callback.
		if (groupMessage != null) {
			callback.onSendGroupMessage(groupMessage);
		} else if (info != null && !info.isEmpty()) {
			if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("error")) {
				callback.onSendGroupMessageError(info.get(0).get_Value());
			}
		} else {
			// Reached only with groupMessage null, for example after a parse failure or for a body
			// with neither key.
			callback.onSendGroupMessage(groupMessage);
		}
	}

	@Override
	public void onFailure(final Throwable e, final String response) {
		NetUtil.handlerOnFailure(callback, e);
	}
}
