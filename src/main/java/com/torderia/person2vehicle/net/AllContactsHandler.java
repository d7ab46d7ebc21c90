/*
 * Parses the server's reply to a request for all contacts and reports the outcome to a
 * ContactsCallback. onSuccess reads the body as a JSON object. A "contacts" array is turned by
 * Gson into ContactDto items for onGetAllContactsOK. An "error" string inside a GsonInfo object
 * goes to onGetAllContactsError. Transport failures and unparsable bodies both end in
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.ContactsCallback;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler that fetches all contacts.
 */
class AllContactsHandler extends AsyncHttpResponseHandler {
    private final ContactsCallback callback;

    AllContactsHandler(ContactsCallback callback) {
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("GET ALL CONTACTS - RESPONSE", response);
        ArrayList<ContactDto> contacts = null;
        String error = null;
        try {
            JSONObject jo = new JSONObject(response);
            Gson gson = new Gson();
            if (jo.has("contacts")) {
                JSONArray jsonArray = jo.getJSONArray("contacts");
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ContactDto items rather than untyped maps.
                Type type = new TypeToken<ArrayList<ContactDto>>() {
                }.getType();
                contacts = gson.fromJson(jsonArray.toString(), type);
            } else if (jo.has("GsonInfo")) {
                // GsonInfo is read as an object here, so an array in its place throws and ends in
                // the failure handler.
                JSONObject jsonObject = jo.getJSONObject("GsonInfo");
                if (jsonObject.has("error")) {
                    error = jsonObject.getString("error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            NetUtil.handlerOnFailure(this.callback, e);
            // Returning skips both callbacks, so a parse failure is reported only once.
            return;
        }
        // Contacts and error come from exclusive branches, so at most one callback fires.
        // Malformed JSON goes to the failure handler; a reply with neither key fires none.
        if (contacts != null) {
            this.callback.onGetAllContactsOK(contacts);
        }
        if (error != null) {
            this.callback.onGetAllContactsError(error);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }

    public void onFinish() {
    }
}
