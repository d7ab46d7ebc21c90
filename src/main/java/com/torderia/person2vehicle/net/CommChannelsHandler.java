/*
 * Turns the server's reply to a communication channel request into a MatrixCommCallback outcome.
 * onSuccess first passes the body to NetUtil.checkAndSaveToken. It then uses Gson to read an
 * optional P2VCallCommChannel array of channels and an optional GsonInfo array of name/value
 * entries. A non-empty GsonInfo makes the outcome an error; otherwise the channel list, possibly
 * null, is reported as OK. Transport failures go to NetUtil.handlerOnFailure instead.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.MatrixCommCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.P2VCallCommChannel;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the communication channel list response for MatrixCommCallback.
 */
class CommChannelsHandler extends AsyncHttpResponseHandler {
    private final MatrixCommCallback callback;

    CommChannelsHandler(MatrixCommCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(String response) {
        Log.d(NetUtil.LOG_TAG, String.format("getCommChannels-SUCCESS: %s", new Object[]{response}));
        NetUtil.checkAndSaveToken(response);

        ArrayList<P2VCallCommChannel> channels = null;
        Gson gson = new Gson();
        ArrayList<GsonInfo> info = null;

        try {
            JSONObject json = new JSONObject(response);
            JSONArray array;
            Type type;
            // Both keys are optional. A missing "P2VCallCommChannel" passes null to
            // matrixCommChannelsOk.
            if(json.has("P2VCallCommChannel")) {
                array = json.getJSONArray("P2VCallCommChannel");
                type = (new TypeToken<ArrayList<P2VCallCommChannel>>() {}).getType();
                channels = gson.fromJson(array.toString(), type);
            }

            if(json.has("GsonInfo")) {
                // Unlike the contacts and campaign handlers, this one reads GsonInfo as an array
                // of name/value entries, so an object in its place throws.
                array = json.getJSONArray("GsonInfo");
                type = (new TypeToken<ArrayList<GsonInfo>>() {}).getType();
                info = gson.fromJson(array.toString(), type);
            }
        } catch (JSONException e) {
            // A JSONException is logged and reported through matrixCommChannelsError.
            e.printStackTrace();
            // Null is passed because no server text is available, and any channels already parsed
            // are dropped.
            this.callback.matrixCommChannelsError((String)null);
            return;
        }

        // Any non-empty GsonInfo array means matrixCommChannelsOk is not called.
        if(info != null && !info.isEmpty()) {
            // The server's message is passed only when the first entry is named "error".
            if(info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                this.callback.matrixCommChannelsError(info.get(0).get_Value());
            } else {
                // Any other first name, e.g. "ok" or "ko", also reports an error here, with no
                // text.
                this.callback.matrixCommChannelsError((String)null);
            }
        } else {
            // An empty GsonInfo array, [], counts as no status and still leads to the OK callback.
            this.callback.matrixCommChannelsOk(channels);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
