/*
 * Handles the country-list response and reports the outcome to a CountryListDataCallback.
 * onSuccess passes the body to NetUtil.checkAndSaveToken, reads the "countries" array into
 * CountryDto objects and an optional "GsonInfo" array, stores a parsed country list in the
 * DataManager singleton before signalling success, and otherwise reports an error whose message
 * comes only from a first info entry named "error". Transport failures go to
 * NetUtil.handlerOnFailure with the same callback.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.CountryListDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.geo.country.CountryDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NetUtil 24.
 */
class CountryListHandler extends AsyncHttpResponseHandler {

    /**
     * The callback.
     */
    private final CountryListDataCallback callback;

    /**
     * Instantiates a new Net util 24.
     *
     * @param callbackR the callbackR.
     */
    CountryListHandler(final CountryListDataCallback callbackR) {
        super();
        this.callback = callbackR;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(final String response) {
        Log.d("GET COUNTRY LIST - RESPONSE", response);
        Type collectionType;
        NetUtil.checkAndSaveToken(response);
        ArrayList<CountryDto> countryList = null;
        ArrayList<GsonInfo> infoList = null;
        try {
            Gson gson = new Gson();
            JSONArray jo2;
            JSONObject jo = new JSONObject(response);
            // A JSONException is only printed; whatever was parsed before it decides the outcome,
            // so a body with nothing parsed ends in getCountryListError(null).
            if (jo.has("countries")) {
                jo2 = jo.getJSONArray("countries");
                collectionType = new CountryListTypeToken(this).getType();
                countryList = gson.fromJson(jo2.toString(), collectionType);
            }
            if (jo.has("GsonInfo")) {
                jo2 = jo.getJSONArray("GsonInfo");
                collectionType = new CountryListGsonInfoTypeToken(this).getType();
                infoList = gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parsed country list wins over any GsonInfo entries, so a response carrying both
        // reports success. The list is stored before getCountryListOk runs, so a callback reading
        // DataManager sees the new list.
        if (countryList != null) {
            DataManager.sharedManager().setCountryList(countryList);
            callback.getCountryListOk();
        } else if (infoList != null && !infoList.isEmpty()) {
            // If the first entry's name is not "error", the error callback gets no message.
            if (infoList.get(0).get_Name() != null && infoList.get(0).get_Name().equals("error")) {
                // Example: a body holding only GsonInfo [{name "error", value "X"}] gives
                // getCountryListError("X").
                callback.getCountryListError(infoList.get(0).get_Value());
            } else {
                callback.getCountryListError(null);
            }
        } else { // others errors
            callback.getCountryListError(null);
        }
    }

    @Override
    public void onFailure(final Throwable error, final String content) {
        // The response content is not passed on; only the error and the callback reach
        // NetUtil.handlerOnFailure.
        NetUtil.handlerOnFailure(callback, error);
    }

    @Override
    public void onFinish() {
    }
}
