/*
 * Handles the group-detail response and reports to a GroupCallback. onSuccess reads the optional
 * "GroupChat" object, "GroupMembers" array and "GsonInfo" array, then calls onGroupDetailOk only
 * when both the chat and the member list were parsed. Otherwise it reports the first info value,
 * or an empty string, through onGroupDetailError. Transport failures go to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.GroupCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.group.GroupChat;
import com.torderia.person2vehicle.data.model.group.GroupMember;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get group details. Return a groupChat information, a list of group member, and/or a gsonInfo. 
 */
class GroupDetailHandler extends AsyncHttpResponseHandler {
	private final GroupCallback	callback;

	GroupDetailHandler(final GroupCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(final String response) {
		Log.d("GET GROUP DETAIL - SUCCESS", response);
		NetUtil.checkAndSaveToken(response);

		ArrayList<GsonInfo> info = null;
		GroupChat groupChat = null;
		ArrayList<GroupMember> lstMembers = null;

		// A JSONException from any read reports an empty error to the caller.
		try {
			final JSONObject jo = new JSONObject(response);
			final Gson gson = new Gson();

			if (jo.has("GroupChat")) {
				final JSONObject jo2 = jo.getJSONObject("GroupChat");
				groupChat = gson.fromJson(jo2.toString(), GroupChat.class);
			}
			if (jo.has("GroupMembers")) {
				final JSONArray jo2 = jo.getJSONArray("GroupMembers");
				final Type collectionType = new GroupDetailMembersTypeToken(this).getType();
				lstMembers = gson.fromJson(jo2.toString(), collectionType);
				// The list is reversed in place, so the callback receives members in the opposite
				// order to the response: [A, B, C] arrives as [C, B, A].
				Collections.reverse(lstMembers);
			}
			if (jo.has("GsonInfo")) {
				final JSONArray jo2 = jo.getJSONArray("GsonInfo");
				final Type collectionType = new GroupDetailGsonInfoTypeToken(this).getType();
				info = gson.fromJson(jo2.toString(), collectionType);
			}

			// An empty member list still counts as parsed and leads to onGroupDetailOk. The info
			// entry's name is not checked, so any first value becomes the error message.
			if (groupChat == null || lstMembers == null) {
				if (info == null || info.isEmpty()) {
					callback.onGroupDetailError("");
				} else {
					callback.onGroupDetailError(info.get(0).get_Value());
				}
			} else {
				callback.onGroupDetailOk(groupChat, lstMembers);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
			callback.onGroupDetailError("");
		}
	}

	@Override
	public void onFailure(final Throwable e, final String response) {
		NetUtil.handlerOnFailure(callback, e);
	}
}
