/*
 * Turns the server reply to an activation email request into one LoginDataCallback result.
 * onSuccess first passes the body to NetUtil.checkAndSaveToken, but ignores its result. It then
 * parses the JSON, reads the "GsonInfo" array into GsonInfo objects and branches on the first
 * entry's name. onFailure hands transport failures to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.LoginDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginActivationEmailHandler extends AsyncHttpResponseHandler
{
    private final Gson gson;
    private final LoginDataCallback callback;

    LoginActivationEmailHandler(Gson gson, LoginDataCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response) {

        Log.d("LOGIN - SEND ACTIVATION EMAIL - RESPONSE", response);

        NetUtil.checkAndSaveToken(response);

        JSONObject jo;
        JSONArray jo2;
        Type collectionType;
        // Stays null when the body is not valid JSON or has no "GsonInfo" key, which sends the
        // flow to loginResetPassError(null) below.
        ArrayList<GsonInfo> info = null;

        try
        {
            jo = new JSONObject(response);

            if(jo.has("GsonInfo"))
            {
                jo2 = jo.getJSONArray("GsonInfo");
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // GsonInfo objects rather than untyped maps.
                collectionType = new TypeToken<ArrayList<GsonInfo>>(){}.getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Only the first entry is read: a first entry named "ok" with value V yields
        // loginResetPassOk(null, V), one named "error" passes its value as the message, and any
        // other or null name reports null.
        if(info == null || info.isEmpty())
        {
            callback.loginResetPassError(null);
        }

        else
        {
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("ok"))
            {
                callback.loginResetPassOk(null, info.get(0).get_Value());
            }

            else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error"))
            {
                callback.loginResetPassError(info.get(0).get_Value());
            }

            else
            {
                callback.loginResetPassError(null);
            }
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(callback, e);
    }

    @Override
    public void onFinish()
    {
    }
}
