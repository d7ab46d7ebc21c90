/*
 * Handles the response to sending a one-to-one message log. When the body has a MessageLog, its id
 * and chat key are copied into the Messagelog the handler was built with, and that Messagelog is
 * then stored in DataManager. A GsonInfo array decides between onSendMessage and
 * onSendMessageError, and the callback receives no message object.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SendMessageLogHandler extends AsyncHttpResponseHandler {
    /**
     * The locally built message log; it is changed in place, not replaced, when the server sends
     * its own copy.
     */
    private final Messagelog dto;
    private final Gson gson;
    private final ChatCallback callback;

    SendMessageLogHandler(Messagelog dto, Gson gson, ChatCallback callback) {
        this.dto = dto;
        this.gson = gson;
        this.callback = callback;
    }

    public void onSuccess(String response) {
        Log.d("SEND MESSAGE - RESPONSE", response);
        NetUtil.checkAndSaveToken(response);
        Messagelog messagelogOld = this.dto;
        ArrayList info = null;

        try {
            JSONObject jo = new JSONObject(response);
            if(jo.has("MessageLog")) {
                JSONObject messageLogJson = jo.getJSONObject("MessageLog");
                Messagelog msgLog = this.gson.fromJson(messageLogJson.toString(), Messagelog.class);
                messagelogOld.setMessageLogId(msgLog.getMessageLogId());
                messagelogOld.setChatKey(msgLog.getChatKey());
                // Saved before GsonInfo is checked, so the updated log is kept even if the
                // response then reports an error.
                DataManager.sharedManager().setMessagelog(messagelogOld);
            }

            if(jo.has("GsonInfo")) {
                JSONArray infoJson = jo.getJSONArray("GsonInfo");
                Type type = (new TypeToken<ArrayList<GsonInfo>>() {
                }).getType();
                info = (ArrayList)this.gson.fromJson(infoJson.toString(), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the group handlers, a JSONException goes to the failure path and no other
            // callback is called; the log may already be stored if MessageLog parsed before the
            // error.
            NetUtil.handlerOnFailure(this.callback, e);
            return;
        }

        // Success is the default: no GsonInfo or an empty list call onSendMessage; an unparsable
        // body goes to the failure handler. Only a first entry named "error" reports failure;
        // other names count as success.
        if(info != null && !info.isEmpty()) {
            if(((GsonInfo)info.get(0)).get_Name() != null && ((GsonInfo)info.get(0)).get_Name().equals("error")) {
                this.callback.onSendMessageError(((GsonInfo)info.get(0)).get_Value());
            } else {
                this.callback.onSendMessage();
            }
        } else {
            this.callback.onSendMessage();
        }

    }

    public void onFailure(Throwable e, String errorResponse) {
        // Request failures take the same NetUtil path as the parse failures above.
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
