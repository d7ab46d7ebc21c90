/*
 * Handles the response to sending a group message. The server's GroupMessage supplies the id, chat
 * key and creation timestamp, which are copied into the message the handler was built with before
 * that message is stored in DataManager. The callback, however, receives the freshly parsed
 * object, and GsonInfo decides between success and error.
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
class SendGroupMessageHandler extends AsyncHttpResponseHandler {
	private final GroupChatCallback	callback;
	/**
	 * The locally built message; it is changed in place whenever the response carries a
	 * GroupMessage.
	 */
	private final GroupMessage		message;

	private final Gson				gson;

	SendGroupMessageHandler(final GroupMessage message, final Gson gson,
			final GroupChatCallback callback) {
		this.message = message;
		this.gson = gson;
		this.callback = callback;
	}

	@Override
	public void onSuccess(final String response) {
		Log.d("SEND MESSAGE - RESPONSE", response);
		NetUtil.checkAndSaveToken(response);

		GroupMessage groupMessage = null;
		// A second reference to the same object, so the setters below change the field's message.
		final GroupMessage groupMessageOld = message;
		ArrayList<GsonInfo> info = null;

		try {
			final JSONObject jo = new JSONObject(response);

			if (jo.has("GroupMessage")) {
				final JSONObject jo2 = jo.getJSONObject("GroupMessage");
				groupMessage = gson.fromJson(jo2.toString(),
						GroupMessage.class);

				groupMessageOld.set_GroupMessageId(groupMessage
						.get_GroupMessageId());
				groupMessageOld.set_GroupChatKey(groupMessage
						.get_GroupChatKey());
				groupMessageOld.set_TimestampCrt(groupMessage
						.get_TimestampCrt());
				// Stored before GsonInfo is read, so the message is saved even if the response
				// also reports an error.
				DataManager.sharedManager().setGroupMessage(groupMessageOld);
			}
			if (jo.has("GsonInfo")) {
				final JSONArray jo2 = jo.getJSONArray("GsonInfo");
				final Type collectionType = new SendGroupMessageGsonInfoTypeToken(this).getType();
				info = gson.fromJson(jo2.toString(), collectionType);
			}
		} catch (final JSONException e) {
			// Parse errors are only printed and the callback still fires; groupMessage stays null
			// if parsing failed before or inside the GroupMessage step.
			e.printStackTrace();
		}
		if (info == null || info.isEmpty()) {
			// Also reached with null when the body has no GroupMessage key.
			callback.onSendGroupMessage(groupMessage);
		} else {
			// Only the first entry is checked. If its name is anything other than "error", the
			// parsed message is passed to the callback.
			if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("error")) {
				callback.onSendGroupMessageError(info.get(0).get_Value());
			} else {
				callback.onSendGroupMessage(groupMessage);
			}
		}
	}

	@Override
	public void onFailure(final Throwable e, final String response) {
		NetUtil.handlerOnFailure(callback, e);
	}
}
