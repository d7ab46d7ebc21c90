/*
 * Handles the group search response. It parses the GroupChats array into GroupChat objects or,
 * when that array is absent, reads an error string from a GsonInfo object. Unlike the other
 * handlers in this package, it does not call NetUtil.checkAndSaveToken, and it reads GsonInfo as
 * an object rather than an array.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.GroupHistoricCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchedGroupsHandler extends AsyncHttpResponseHandler {
    private final GroupHistoricCallback callback;

    SearchedGroupsHandler(GroupHistoricCallback callback) {
        this.callback = callback;
    }

    /**
     * onStart and onFinish are left empty, so nothing happens before or after the request.
     */
    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("GET SEARCHED GROUPS - RESPONSE", response);
        ArrayList chats = null;
        String error = null;

        try {
            JSONObject jo = new JSONObject(response);
            Gson gson = new Gson();
            // GroupChats takes precedence: when it is present, GsonInfo is not read even if the
            // body has both.
            if(jo.has("GroupChats")) {
                JSONArray chatsJson = jo.getJSONArray("GroupChats");
                // The TypeToken subclass keeps ArrayList<GroupChat> at runtime, so Gson builds
                // GroupChat elements.
                Type type = (new SearchedGroupsTypeToken(this)).getType();
                chats = (ArrayList)gson.fromJson(chatsJson.toString(), type);
            } else if(jo.has("GsonInfo")) {
                JSONObject infoJson = jo.getJSONObject("GsonInfo");
                if(infoJson.has("error")) {
                    error = infoJson.getString("error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported through the same failure path as a failed request, and
            // no other callback follows.
            NetUtil.handlerOnFailure(this.callback, e);
            return;
        }

        // A body that fails to parse goes to the failure handler. One with neither key, or with a
        // GsonInfo object without "error", fires no callback.
        if(chats != null) {
            this.callback.onGroupChatSearchedOk(chats);
        }

        if(error != null) {
            this.callback.onGroupChatSearchedError(error);
        }

    }

    public void onFailure(Throwable e, String errorResponse) {
        NetUtil.handlerOnFailure(this.callback,e);
    }

    public void onFinish() {
    }

}
