/*
 * Reads the answer to a chat request: the message log, the other user's public profile, and
 * vehicle keys and status. The messages are not passed to the callback; they are stored, reversed,
 * in the shared DataManager before onReceiveChat runs, so a receiver reads them from there. The
 * remaining fields travel as arguments, and any JSONException goes to NetUtil.handlerOnFailure
 * instead.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.user.UserPublicProfile;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * normal chat message callback. Returns UserPublicProfile, VehicleKey and a list of MessageLog.
 */
class ChatMessageLogHandler extends AsyncHttpResponseHandler {
	private final ChatCallback	callback;

	ChatMessageLogHandler(final ChatCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(final String response) {
		Log.d("MESSAGELOG_CHAT_URL - RESPONSE", response);
		// The raw body goes to NetUtil.checkAndSaveToken before any parsing, so that call runs
		// even when the JSON later proves unreadable.
		NetUtil.checkAndSaveToken(response);

		// Each value keeps this default when its key is absent: null for the keys and the profile,
		// false for both flags.
		Long vehicleKey = null;
		boolean isOwnedByMe = false;
		UserPublicProfile userPublicProfile = null;
		Long defaultVehicleKey = null;
		boolean isChatActivated = false;
		try {
			final Gson gson = new Gson();
			JSONObject jo;
			jo = new JSONObject(response);

			if (jo.has("MessageLog")) {
				final JSONArray jo2 = jo.getJSONArray("MessageLog");
				final Type collectionType = new MessagelogTypeToken(this).getType();
				final ArrayList<Messagelog> messageLogs = gson.fromJson(jo2
						.toString(), collectionType);
				Collections.reverse(messageLogs);
				// Without a MessageLog key this call is not made, and DataManager is not touched.
				DataManager.sharedManager().setMessageLogs(messageLogs);
			}

			if (jo.has("VehicleKey")) {
				vehicleKey = jo.getLong("VehicleKey");
			}
			if (jo.has("IsOwnedByMe")) {
				isOwnedByMe = jo.getBoolean("IsOwnedByMe");
			}
			if (jo.has("UserPublicProfile")) {
				final JSONObject jo2 = jo.getJSONObject("UserPublicProfile");
				userPublicProfile = gson.fromJson(jo2.toString(),
						UserPublicProfile.class);
			}
			if (jo.has("DefaultVehicleKey")) {
				defaultVehicleKey = jo.getLong("DefaultVehicleKey");
			}
			if (jo.has("DefaultVehicleStatus")) {
				// Only the exact, case-sensitive text ACTIVE counts; any other status, e.g. active
				// or INACTIVE, gives false.
				isChatActivated = "ACTIVE"
						.equals(jo.getString("DefaultVehicleStatus"));
			}
			// Runs only if every read above succeeds. A JSONException skips it, and the caller gets
			// the error through the failure handler instead.
			callback.onReceiveChat(vehicleKey, userPublicProfile, isOwnedByMe,
					isChatActivated, defaultVehicleKey);
		} catch (final JSONException e) {
			e.printStackTrace();
			NetUtil.handlerOnFailure(callback, e);
		}
	}

	@Override
	public void onFailure(final Throwable e, final String response) {
		NetUtil.handlerOnFailure(callback, e);
	}
}
