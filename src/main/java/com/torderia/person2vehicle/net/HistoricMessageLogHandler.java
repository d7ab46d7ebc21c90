/*
 * Handles the response for a conversation's message history and reports to a ChatCallback. A
 * "MessageLog" array is parsed into Messagelog objects, reversed and delivered through
 * onReceiveHistoric straight away; unlike the other history handlers, nothing is saved to
 * DataManager here. A "GsonInfo" array is checked next. If its first entry is named "error", its
 * value goes to onReceiveHistoricError. "ok", any other name or a missing array adds nothing. JSON
 * errors and transport failures both go to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HistoricMessageLogHandler extends AsyncHttpResponseHandler {
    private final ChatCallback callback;

    HistoricMessageLogHandler(ChatCallback chatCallback) {
        this.callback = chatCallback;
    }

    public void onSuccess(String response) {
        Log.d("GET HISTORIC MESSAGE - SUCCESS", response);
        NetUtil.checkAndSaveToken(response);
        ArrayList<GsonInfo> gsonInfoList = null;
        try {
            JSONObject jo = new JSONObject(response);
            Gson gson = new Gson();
            if (jo.has("MessageLog")) {
                JSONArray jsonArray = jo.getJSONArray("MessageLog");
                Type type = new TypeToken<ArrayList<Messagelog>>() {
                }.getType();
                ArrayList<Messagelog> gsonMessageLogs = gson.fromJson(jsonArray.toString(), type);
                Collections.reverse(gsonMessageLogs);
                // Because delivery happens before GsonInfo is read, a response with both messages
                // and an "error" entry triggers both callbacks, in that order.
                this.callback.onReceiveHistoric(gsonMessageLogs);
            }
            if (jo.has("GsonInfo")) {
                JSONArray jsonArray = jo.getJSONArray("GsonInfo");
                Type type = new TypeToken<ArrayList<GsonInfo>>() {
                }.getType();
                gsonInfoList = gson.fromJson(jsonArray.toString(), type);
            }
            if (gsonInfoList != null && !gsonInfoList.isEmpty()) {
                if (gsonInfoList.get(0).get_Name() != null && gsonInfoList.get(0).get_Name().equals("ok")) {
                    // "ok" needs no further reporting
                } else if (gsonInfoList.get(0).get_Name() != null && gsonInfoList.get(0).get_Name().equals("error")) {
                    this.callback.onReceiveHistoricError(gsonInfoList.get(0).get_Value());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error that comes after MessageLog was delivered still reports failure, so
            // the callback may see both outcomes.
            NetUtil.handlerOnFailure(this.callback, e);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
