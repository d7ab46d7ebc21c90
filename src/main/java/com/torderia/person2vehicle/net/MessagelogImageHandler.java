/*
 * Completes the sending of a message that carries an image. The id, chat key and image URL from
 * the server's "MessageLog" object are copied onto the Messagelog given at construction, which is
 * then stored through DataManager.sharedManager().setMessagelog. A "GsonInfo" array, if present,
 * can then turn the result into an error. JSON errors go to NetUtil.handlerOnFailure and stop
 * processing.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.MessagelogImageDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessagelogImageHandler extends AsyncHttpResponseHandler {
	private final Messagelog dto;
	private final Gson gson;
	private final MessagelogImageDataCallback callback;

	MessagelogImageHandler(Messagelog message, Gson gson,
			MessagelogImageDataCallback callback) {
		this.dto = message;
		this.gson = gson;
		this.callback = callback;
	}

	@Override
	public void onStart() {
		
	}
	@Override
	public void onSuccess(String response) {
		Log.d("NEW MESSAGE WITH IMAGE - RESPONSE", response);

		// This is an alias, not a copy: the setters below change the same object the caller passed
		// in.
		Messagelog messagelogOld = dto;

		ArrayList<GsonInfo> info = null;

		try {
			JSONObject jo = new JSONObject(response);

			if (jo.has("MessageLog")) {
				JSONObject jo2 = jo.getJSONObject("MessageLog");
				Messagelog messagelog = gson.fromJson(jo2.toString(),
						Messagelog.class);

				// Only these three fields are taken from the reply; everything else the caller set
				// on the message is kept.
				messagelogOld.setMessageLogId(messagelog.getMessageLogId());
				messagelogOld.setChatKey(messagelog.getChatKey());
				messagelogOld.set_ImgUrl(messagelog.get_ImgUrl());

				DataManager.sharedManager().setMessagelog(messagelogOld);

			}

			if (jo.has("GsonInfo")) {
				JSONArray jo2 = jo.getJSONArray("GsonInfo");
				Type collectionType = new MessagelogImageGsonInfoTypeToken(this).getType();
				info = gson.fromJson(jo2.toString(), collectionType);
			}

		} catch (JSONException e) {
			// After a parse error no sendMessageFile callback fires. If the error came after
			// setMessagelog, the stored message already carries the new values.
			e.printStackTrace();
			NetUtil.handlerOnFailure(callback, e);
			return;
		}

		// A missing or empty "GsonInfo" counts as success. Only a first entry named exactly
		// "error" makes the send fail, with its value as the message.
		if (info == null || info.isEmpty()) {
			callback.sendMessageFileOk();
		} else {
			if (info.get(0).get_Name() != null
					&& info.get(0).get_Name().equals("error")) {
				callback.sendMessageFileError(info.get(0).get_Value());
			} else {
				callback.sendMessageFileOk();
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
