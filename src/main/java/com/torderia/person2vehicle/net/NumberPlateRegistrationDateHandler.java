/*
 * Handles the reply to a number-plate registration-date request. onSuccess reads the optional
 * "Date" field as a string and the optional "GsonInfo" array, then reports the date through
 * getNumberPlateRegistrationDateOk unless GsonInfo holds entries, in which case it calls
 * getNumberPlateRegistrationDateError. Failures go to NetUtil.handlerOnFailure; onStart and
 * onFinish do nothing.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.NumberPlateRegistrationDateDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles and parses the answer from the server after a request to get the number plate registration date.
 */
class NumberPlateRegistrationDateHandler extends AsyncHttpResponseHandler {

    private final NumberPlateRegistrationDateDataCallback callback;

    NumberPlateRegistrationDateHandler(NumberPlateRegistrationDateDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response) {
        // called when response HTTP status is "200 OK"
        Log.d("GET NUMBER PLATE REG DATE - RESPONSE", response);
        NetUtil.checkAndSaveToken(response);
        String registrationDate = null;
        ArrayList<GsonInfo> info = null;
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            /** Registration date **/
            if (jo.has("Date")) {
                // The date is passed on as the server's string, with no parsing or checking here.
                registrationDate = jo.getString("Date");
            }
            /** GSONInfo errors **/
            if (jo.has("GsonInfo")) {
                JSONArray jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new NumberPlateRegistrationDateGsonInfoTypeToken(this).getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            // The exception is only logged, so a body that is not a JSON object ends up at the
            // success call with a null date.
            e.printStackTrace();
        }
        /** Callback and data loading **/
        if ((info == null) || info.isEmpty()) {
            // A missing or empty GsonInfo means success even if "Date" was absent; for example, a
            // body of {} gives a null date here.
            callback.getNumberPlateRegistrationDateOk(registrationDate);
        } else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
            // Both remaining branches pass the first entry's value, so any non-empty GsonInfo is
            // reported as an error whatever its name.
            callback.getNumberPlateRegistrationDateError(info.get(0).get_Value());
        } else {
            callback.getNumberPlateRegistrationDateError(info.get(0).get_Value());
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(callback, e);
    }

    @Override
    public void onFinish() {
    }
}
