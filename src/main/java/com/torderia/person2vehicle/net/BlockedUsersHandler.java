/*
 * Turns the reply to a blocked-users request into AbuseCallback calls. A "blockedUsers" array is
 * decoded with a fresh Gson into UserBlockDto objects; otherwise an error string is read from a
 * "GsonInfo" object. The body is not passed to NetUtil.checkAndSaveToken here.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.AbuseCallback;
import com.torderia.person2vehicle.data.model.user.UserBlockDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BlockedUsersHandler extends AsyncHttpResponseHandler {
	private final AbuseCallback callback;

	BlockedUsersHandler(AbuseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		Log.d("GET USERSBLOCKED - RESPONSE", response);

		String error = null;
		ArrayList<UserBlockDto> users = null;

		try {
			JSONObject jo = new JSONObject(response);
			Gson gson = new Gson();
			if (jo.has("blockedUsers")) {

				Type collectionType = new BlockedUsersTypeToken(this).getType();
				JSONArray jo2 = jo.getJSONArray("blockedUsers");
				users = gson.fromJson(jo2.toString(), collectionType);
			} else if (jo.has("GsonInfo")) {
				JSONObject jo2 = jo.getJSONObject("GsonInfo");
				if (jo2.has("error"))
					error = jo2.getString("error");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Parse errors go through the same path as network errors, and neither list callback
			// fires afterwards, because users and error are assigned only after every throwing
			// call has succeeded.
			NetUtil.handlerOnFailure(callback, e);
		}

		// The two checks are independent, but at most one can pass because only one branch above
		// assigns a value.
		if (users != null) {
			
			callback.onBlockedUserListOK(users);
		}

		if (error != null) {
			callback.onBlockedUserListError(error);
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
