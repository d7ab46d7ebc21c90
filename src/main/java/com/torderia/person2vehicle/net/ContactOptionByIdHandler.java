/*
 * Reads the answer to a contact option request and stores the contactOption array, mapped by Gson
 * to ContactOptionDto objects, in the shared DataManager. No callback is told of the result.
 * Request failures only log a non-empty body under NetUtil.LOG_TAG.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.user.contactoption.ContactOptionDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactOptionByIdHandler extends AsyncHttpResponseHandler {
    @Override public void onStart() {

    }

    @Override public void onSuccess(String response) {
        Log.d("CONTACT OPTION - RESPONSE", response);
        // Runs on the raw body before parsing, so it happens even when the JSON cannot be read.
        NetUtil.checkAndSaveToken(response);
        ArrayList<ContactOptionDto> contactOptionList = null;
        ArrayList<GsonInfo> infoList;
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            if (jo.has("contactOption")) {
                JSONArray jo2 = jo.getJSONArray("contactOption");
                Type collectionType = new ContactOptionByIdTypeToken(this).getType();
                contactOptionList =  gson.fromJson(jo2.toString(), collectionType);
            }
            // GsonInfo is read here as an array of objects, not as the single object the chat
            // handlers read.
            if (jo.has("GsonInfo")) {
                JSONArray jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new ContactOptionByIdGsonInfoTypeToken(this).getType();
                infoList =  gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            // A JSONException is only logged. If it comes from the GsonInfo read, the list parsed
            // just before is still stored below.
            e.printStackTrace();
        }
        if (contactOptionList != null) {
            DataManager.sharedManager().setContactOptionList(contactOptionList);
        }
    }

    @Override public void onFailure(Throwable error, String content) {
        if (content != null && !content.equals("")) {
            Log.d(NetUtil.LOG_TAG, content);
        }
    }

    @Override public void onFinish() {

    }
}
