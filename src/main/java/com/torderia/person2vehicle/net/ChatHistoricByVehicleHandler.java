/*
 * Reads the answer to a request for the chat history of a vehicle and hands it to a
 * HistoricCallback. A Chats array becomes a list of ChatHistoric in the order the server sent it.
 * A GsonInfo object with an error text makes the same callback method run with null, so a receiver
 * tells a server error from a result only by that null. Request failures and unreadable JSON go to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.HistoricCallback;
import com.torderia.person2vehicle.data.model.ChatHistoric;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatHistoricByVehicleHandler extends AsyncHttpResponseHandler {
    private final HistoricCallback callback;

    ChatHistoricByVehicleHandler(HistoricCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("GET CHAT HISTORIC BY VEHICLE - RESPONSE", response);
        ArrayList<ChatHistoric> historic = null;
        String error = null;
        try {
            JSONObject reader = new JSONObject(response);
            Gson gson = new Gson();
            // Chats wins when both keys are present, because GsonInfo is only looked at in the
            // else branch.
            if (reader.has("Chats")) {
                JSONArray jsonArray = reader.getJSONArray("Chats");
                Type type = new TypeToken<ArrayList<ChatHistoric>>() {
                }.getType();
                historic = gson.fromJson(jsonArray.toString(), type);
            } else if (reader.has("GsonInfo")) {
                JSONObject jsonObject = reader.getJSONObject("GsonInfo");
                if (jsonObject.has("error")) {
                    error = jsonObject.getString("error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            NetUtil.handlerOnFailure(this.callback, e);
            return;
        }
        // The branches are exclusive, so at most one call is made. Malformed JSON goes to the
        // failure handler; neither key makes none.
        if (historic != null) {
            this.callback.onChatHistoricByVehicle(historic);
        }
        if (error != null) {
            // The error text itself is not passed on; only the null list signals it.
            this.callback.onChatHistoricByVehicle(null);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }

    public void onFinish() {
    }
}
