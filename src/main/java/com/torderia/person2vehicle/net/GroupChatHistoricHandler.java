/*
 * Turns the reply to a group-chat history request into GroupHistoricCallback calls. A "GroupChats"
 * array is decoded with a fresh Gson into GroupChat objects; otherwise an error string is read
 * from a "GsonInfo" object. The body is not passed to NetUtil.checkAndSaveToken here.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.GroupHistoricCallback;
import com.torderia.person2vehicle.data.model.group.GroupChat;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GroupChatHistoricHandler extends AsyncHttpResponseHandler {
	private final GroupHistoricCallback callback;

	GroupChatHistoricHandler(GroupHistoricCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		Log.d("GET CHATHISTORIC - RESPONSE", response);

		String error = null;
		ArrayList<GroupChat> chats = null;

		try {
			JSONObject jo = new JSONObject(response);
			Gson gson = new Gson();
			if (jo.has("GroupChats")) {

				Type collectionType = new GroupChatHistoricTypeToken(this).getType();
				JSONArray jo2 = jo.getJSONArray("GroupChats");
				chats = gson.fromJson(jo2.toString(), collectionType);
			} else if (jo.has("GsonInfo")) {
				JSONObject jo2 = jo.getJSONObject("GsonInfo");
				if (jo2.has("error"))
					error = jo2.getString("error");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Parse errors take the network-failure path, and no history callback follows, because
			// chats and error are assigned only after the throwing calls succeed.
			NetUtil.handlerOnFailure(callback, e);
		}

		// The two checks are independent, but at most one can pass because only one branch above
		// assigns a value.
		if (chats != null) {
			
			callback.onGroupChatHistoricOk(chats);
		}

		if (error != null) {
			callback.onGroupChatHistoricError(error);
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
