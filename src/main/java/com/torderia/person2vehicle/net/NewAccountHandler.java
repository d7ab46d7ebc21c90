/*
 * Handles the reply to an account creation request and reports newAccountOk or newAccountError to
 * NewAccountDataCallback. Success depends only on the boolean from NetUtil.checkAndSaveToken. The
 * parsed "GsonInfo" array is consulted only to fill the error message. onFailure delegates to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.NewAccountDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewAccountHandler extends AsyncHttpResponseHandler
{
    private final Gson gson;
    private final NewAccountDataCallback callback;

    NewAccountHandler(Gson gson, NewAccountDataCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response)
    {
        Log.d("NEW ACCOUNT - RESPONSE", response);

        boolean tokenExist = NetUtil.checkAndSaveToken(response);

        JSONObject jo;
        JSONArray jo2;
        Type collectionType;
        // Stays null on invalid JSON or a missing key. Parse errors are only printed, so a reply
        // with a true token result still succeeds.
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

        if(tokenExist)
        {
            callback.newAccountOk();
        }

        else if(info == null || info.isEmpty())
        {
            callback.newAccountError(null);
        }

        else
        {
            // Only the first entry is checked, so a null name or any name other than "error" gives
            // a null message.
            if(info.get(0).get_Name() != null && info.get(0).get_Name().equals("error"))
            {
                callback.newAccountError(info.get(0).get_Value());
            }

            else
            {
                callback.newAccountError(null);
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
