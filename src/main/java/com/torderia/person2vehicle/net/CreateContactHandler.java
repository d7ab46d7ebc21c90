/*
 * Parses a create-contact response with the Gson instance supplied by the caller and reports the
 * outcome to a ContactsCallback. onSuccess logs the body and passes it to
 * NetUtil.checkAndSaveToken. It then reads the optional GsonInfo array and ContactDto object and
 * picks a callback from the first GsonInfo entry. Request failures go to NetUtil.handlerOnFailure
 * with the same callback.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.ContactsCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create-contact handler. Success depends on GsonInfo, not on whether a ContactDto was returned.
 */
class CreateContactHandler extends AsyncHttpResponseHandler {
    private final ContactsCallback callback;
    private final Gson gson;

    CreateContactHandler(Gson gson, ContactsCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    public void onStart() {
    }

    public void onSuccess(String response) {
        Log.d("CREATE CONTACT - RESPONSE", response);
        NetUtil.checkAndSaveToken(response);
        ArrayList<GsonInfo> gsonInfoList = null;
        ContactDto contactDto = null;
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.has("GsonInfo")) {
                JSONArray jsonArray = jo.getJSONArray("GsonInfo");
                Type type = new TypeToken<ArrayList<GsonInfo>>() {
                }.getType();
                // The gson passed to the constructor does the decoding; no new instance is made
                // per response.
                gsonInfoList = this.gson.fromJson(jsonArray.toString(), type);
            }
            if (jo.has("ContactDto")) {
                JSONObject jsonObject = jo.getJSONObject("ContactDto");
                contactDto = this.gson.fromJson(jsonObject.toString(), ContactDto.class);
            }
        } catch (JSONException e) {
            // A JSONException is only printed. A GsonInfo list decoded before it is still used by
            // the decision below.
            e.printStackTrace();
        }
        // A missing or empty GsonInfo reports an error with an empty message rather than null.
        if (gsonInfoList == null || gsonInfoList.isEmpty()) {
            this.callback.onCreateContactError("");
        } else if (gsonInfoList.get(0).get_Name() != null && gsonInfoList.get(0).get_Name().equals("ok") && !gsonInfoList.get(0).get_Value().equals("")) {
            // contactDto is null when the response had no ContactDto key, so the callback can
            // receive null here.
            this.callback.onCreateContactOK(contactDto);
        } else if (gsonInfoList.get(0).get_Name() != null && gsonInfoList.get(0).get_Name().equals("error")) {
            // A first entry named neither "ok" nor "error", or an "ok" with an empty value, falls
            // through every branch and fires no callback.
            this.callback.onCreateContactError(gsonInfoList.get(0).get_Value());
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }

    public void onFinish() {
    }
}
