/*
 * Reads the answer to a chat history request and reports it through a HistoricCallback. A Chats
 * array is mapped by Gson to ChatHistoric objects and reversed before onChatHistoricOK gets it. A
 * server error text is turned into an Exception and sent through NetUtil.handlerOnFailure, the
 * same path as request failures.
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
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatHistoricHandler extends AsyncHttpResponseHandler {
    private final HistoricCallback callback;

    ChatHistoricHandler(HistoricCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("Get Chat Historic - RESPONSE", response);
        ArrayList<ChatHistoric> historic = null;
        try {
            JSONObject reader = new JSONObject(response);
            Gson gson = new Gson();
            if (reader.has("Chats")) {
                JSONArray jsonArray = reader.getJSONArray("Chats");
                Type type = new TypeToken<ArrayList<ChatHistoric>>() {
                }.getType();
                historic = gson.fromJson(jsonArray.toString(), type);
                // The list Gson built is reversed in place, e.g. items A, B, C reach the callback
                // as C, B, A.
                Collections.reverse(historic);
            } else if (reader.has("GsonInfo")) {
                JSONObject jsonObject = reader.getJSONObject("GsonInfo");
                if (jsonObject.has("error")) {
                    // The new Exception carries the server's error text as its message.
                    NetUtil.handlerOnFailure(this.callback, new Exception(jsonObject.getString("error")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // No return is needed: historic is assigned only after every JSON read has succeeded,
            // so here it is still null and the OK callback is skipped.
            NetUtil.handlerOnFailure(this.callback, e);
        }
        // A Chats array leads to the OK callback. A GsonInfo error or malformed JSON is reported
        // as a failure.
        if (historic != null) {
            this.callback.onChatHistoricOK(historic);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }

    public void onFinish() {
    }
}
