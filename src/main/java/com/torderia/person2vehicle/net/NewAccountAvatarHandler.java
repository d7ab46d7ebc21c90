/*
 * Handles the reply to an account avatar change and reports one result to NewAccountDataCallback.
 * onSuccess parses "user" and "userXtra" into DTOs and stores each non-null one in DataManager. It
 * also reads the "GsonInfo" array, then picks a callback from what was found. A JSONException ends
 * the method after a single error callback. onFailure delegates to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.NewAccountDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewAccountAvatarHandler extends AsyncHttpResponseHandler
{
    private final Gson gson;
    private final NewAccountDataCallback callback;

    NewAccountAvatarHandler(Gson gson, NewAccountDataCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response)
    {
        Log.d("NEW ACCOUNT AVATAR - RESPONSE", response);

        // The result matters only when no user came back; then it alone signals newAccountOk.
        boolean tokenExist = NetUtil.checkAndSaveToken(response);

        JSONObject jo;
        JSONArray jo2;
        Type collectionType;
        UserDto userDto = null;
        ArrayList<GsonInfo> info = null;
        UserXtraDto userXtraDto = null;

        try
        {
            jo = new JSONObject(response);

            if(jo.has("user"))
            {
                JSONObject jo2o = jo.getJSONObject("user");
                userDto = gson.fromJson(jo2o.toString(), UserDto.class);

                // Guarded so this handler never hands DataManager a null user.
                if(userDto != null)
                    DataManager.sharedManager().setUserDto(userDto);
            }

            if(jo.has("userXtra"))
            {
                JSONObject jo2o = jo.getJSONObject("userXtra");
                userXtraDto = gson.fromJson(jo2o.toString(), UserXtraDto.class);

                // The extra data is stored as parsed, with no id taken from the user object.
                if(userXtraDto != null)
                    DataManager.sharedManager().setUserXtraDto(userXtraDto);
            }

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

            // This reports an error, and the branches below are skipped so the callback is called
            // only once.
            callback.newAccountEditError(null);
            return;
        }

        // For example, a true token result with no user gives newAccountOk, and any parsed user
        // gives newAccountEditOk whatever the token result. With neither, the first GsonInfo entry
        // decides the error message.
        if(tokenExist && userDto == null)
        {
            callback.newAccountOk();
        }

        else if(userDto != null)
        {
            // The response may carry the user without any GsonInfo entry
            callback.newAccountEditOk(null, info != null && !info.isEmpty() ? info.get(0).get_Value() : null);
        }

        else if(info == null || info.isEmpty())
        {
            callback.newAccountEditError(null);
        }

        else
        {
            // Only a first entry named "error" contributes its value as the message; any other or
            // null name reports null.
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error"))
            {
                callback.newAccountEditError(info.get(0).get_Value());
            }

            else
            {
                callback.newAccountEditError(null);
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
