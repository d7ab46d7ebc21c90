/*
 * Handles the reply to sending privacy settings and reports it through MyProfilePrivacySettings.
 * onSuccess parses the "GsonInfo" array and calls submitToggles with the message of an "error"
 * entry. With no entry it passes null, and for any other first entry it calls the no-argument
 * form. onFailure delegates to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.MyProfilePrivacySettings;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrivacySendHandler extends AsyncHttpResponseHandler
{
    private final Gson gson;
    private final MyProfilePrivacySettings callback;

    PrivacySendHandler(Gson gson, MyProfilePrivacySettings settings)
    {
        this.gson = gson;
        this.callback = settings;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response)
    {
        Log.d("PRIVACY SEND - RESPONSE", response);

        // Its return value is not used; the outcome depends on the GsonInfo content alone.
        NetUtil.checkAndSaveToken(response);

        JSONObject jo;
        JSONArray jo2;
        Type collectionType;
        ArrayList<GsonInfo> info = null;

        try
        {
            jo = new JSONObject(response);

            if(jo.has("GsonInfo"))
            {
                jo2 = jo.getJSONArray("GsonInfo");
                collectionType = new TypeToken<ArrayList<GsonInfo>>(){}.getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        }
        catch (JSONException e)
        {

        }

        // The JSONException above is swallowed without logging, leaving info null, so an
        // unparsable body reaches submitToggles(null).
        if(info == null || info.isEmpty())
        {
            callback.submitToggles(null);
        }

        else
        {
            // The comparison ignores case, so "Error" or "ERROR" also count as an error; any other
            // name is treated as success through the no-argument overload.
            if (info.get(0).get_Name().equalsIgnoreCase("error"))
            {
                callback.submitToggles(info.get(0).get_Value());
            }

            else
            {
                callback.submitToggles();
            }
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(callback, e);
    }
}
