/*
 * Turns the reply to a password reset request into one LoginDataCallback result. onSuccess passes
 * the body to NetUtil.checkAndSaveToken, ignores its result, then parses the "GsonInfo" array and
 * decides from its first entry alone. onFailure delegates to NetUtil.handlerOnFailure.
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

class LoginResetPassHandler extends AsyncHttpResponseHandler
{
    private final Gson gson;
    private final LoginDataCallback callback;

    LoginResetPassHandler(Gson gson, LoginDataCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response) {

        Log.d("LOGIN - RESET PASS - RESPONSE", response);

        NetUtil.checkAndSaveToken(response);

        JSONObject jo;
        JSONArray jo2;
        Type collectionType;
        // Remains null if the body is not JSON or lacks "GsonInfo", which leads to
        // loginResetPassError(null).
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
            e.printStackTrace();
        }

        if(info == null || info.isEmpty())
        {
            callback.loginResetPassError(null);
        }

        else
        {
            // Success needs both the name "ok" and a non-empty value, which becomes the second
            // argument of loginResetPassOk. An "ok" entry with an empty value skips the "error"
            // check and ends in loginResetPassError(null).
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("ok") && !info.get(0).get_Value().equals(""))
            {
                callback.loginResetPassOk(null, info.get(0).get_Value());
            }

            else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error"))
            {
                // The server's value is passed on as the error message only for an entry named
                // "error".
                callback.loginResetPassError(info.get(0).get_Value());
            }

            else
            {
                callback.loginResetPassError(null);
            }
        }
    }

    @Override
    public void onFailure(Throwable e, String response)
    {
        NetUtil.handlerOnFailure(callback, e);
    }

    @Override
    public void onFinish()
    {
    }
}
