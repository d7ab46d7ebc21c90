/*
 * Handles the response for the user's message history. A "MessageLog" array is parsed into
 * Messagelog objects, reversed and stored in DataManager. A "MessageLogSent" array is read only
 * when MessageLog is present, and is reversed and stored separately. When MessageLog is absent, a
 * GsonInfo object with an "error" key becomes an Exception. After parsing, a received list goes to
 * onHistoricOK; otherwise any recorded failure goes to NetUtil.handlerOnFailure, which also
 * handles transport failures.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.HistoricCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HistoricHandler extends AsyncHttpResponseHandler {
    private final HistoricCallback callback;

    HistoricHandler(HistoricCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("Get Historic - RESPONSE", response);
        ArrayList<Messagelog> historic = null;
        Throwable failure = null;
        try {
            JSONObject reader = new JSONObject(response);
            Gson gson = new Gson();
            if (reader.has("MessageLog")) {
                JSONArray jsonArray = reader.getJSONArray("MessageLog");
                // The anonymous TypeToken subclass keeps the generic element type, which Gson
                // needs to build Messagelog items rather than generic maps.
                Type type = new TypeToken<ArrayList<Messagelog>>() {
                }.getType();
                historic = gson.fromJson(jsonArray.toString(), type);
                Collections.reverse(historic);
                DataManager.sharedManager().setMessageLogs(historic);
                if (reader.has("MessageLogSent")) {
                    JSONArray jsonArraySent = reader.getJSONArray("MessageLogSent");
                    Type typeSent = new TypeToken<ArrayList<Messagelog>>() {
                    }.getType();
                    ArrayList<Messagelog> historicSent = gson.fromJson(jsonArraySent.toString(), typeSent);
                    Collections.reverse(historicSent);
                    DataManager.sharedManager().setMessageLogsSent(historicSent);
                }
            } else if (reader.has("GsonInfo")) {
                JSONObject jsonObject = reader.getJSONObject("GsonInfo");
                // Here GsonInfo is read as an object with a lowercase "error" key, unlike the
                // arrays in the other handlers; without that key nothing is reported.
                if (jsonObject.has("error")) {
                    failure = new Exception(jsonObject.getString("error"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            failure = e;
        }
        // A GsonInfo error or malformed JSON, without a MessageLog array, goes to the failure handler.
        if (historic != null) {
            // A parsed history takes precedence: if MessageLogSent fails to parse after MessageLog
            // succeeded, failure is also set, but only onHistoricOK runs.
            this.callback.onHistoricOK(historic);
        } else if (failure != null) {
            NetUtil.handlerOnFailure(this.callback, failure);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }

    public void onFinish() {
    }
}
