/*
 * Processes the login reply and reports one outcome to LoginDataCallback. onSuccess parses the
 * JSON body and stores the user, the extra user data and the selectable vehicles in the shared
 * DataManager. Success is decided by the boolean from NetUtil.checkAndSaveToken, not by the parsed
 * content; the "GsonInfo" array only supplies an error message when that result is false. Values
 * are stored while parsing, so keys read before a JSONException stay stored even though the
 * callback may then report an error. onFailure logs the reply and passes the throwable to NetUtil.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.LoginDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginHandler extends AsyncHttpResponseHandler
{
    private final Gson gson;
    private final LoginDataCallback callback;

    LoginHandler(Gson gson, LoginDataCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response)
    {
        Log.d("LOGIN - RESPONSE", response);

        // Read before parsing, so a true result leads to loginDataLoadedOk even if the body later
        // fails to parse.
        boolean tokenExist = NetUtil.checkAndSaveToken(response);

        JSONObject jo;
        JSONArray jo2;
        Type collectionType;
        UserDto userDto = null;
        ArrayList<GsonInfo> info = null;
        ArrayList<VehicleDto> vehicleList = null;
        UserXtraDto userXtraDto = null;

        try
        {
            jo = new JSONObject(response);

            if(jo.has("user"))
            {
                JSONObject jo2o = jo.getJSONObject("user");
                userDto = gson.fromJson(jo2o.toString(), UserDto.class);

                DataManager.sharedManager().setUserDto(userDto);
                // The alias is stored in DataManager as its own value, as well as inside the
                // stored user object.
                DataManager.sharedManager().setAliasUser(userDto.get_Alias());
            }

            if(jo.has("userXtra"))
            {
                JSONObject jo2o = jo.getJSONObject("userXtra");
                userXtraDto = gson.fromJson(jo2o.toString(), UserXtraDto.class);

                // The extra data takes its id from the user's extra key, so this block relies on
                // "user" having been parsed earlier in the same reply.
                userXtraDto.set_UserXtraId(userDto.get_UserXtraKey());

                DataManager.sharedManager().setUserXtraDto(userXtraDto);
            }

            if(jo.has("vehicles"))
            {
                jo2 = jo.getJSONArray("vehicles");
                collectionType = new TypeToken<ArrayList<VehicleDto>>(){}.getType();
                vehicleList = gson.fromJson(jo2.toString(), collectionType);

                // Vehicles are stored only when the key is present; a reply without it leaves this
                // handler's store call unmade.
                DataManager.sharedManager().setSelectableVehicleList(vehicleList);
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
        }

        // The token result takes precedence over GsonInfo, so with a true result an "error" entry
        // is ignored. Otherwise only a first entry named "error" supplies a message, and every
        // other case reports null.
        if(tokenExist)
        {
            callback.loginDataLoadedOk();
        }

        else if(info == null || info.isEmpty())
        {
            callback.loginDataLoadedError(null);
        }

        else
        {
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error"))
            {
                callback.loginDataLoadedError(info.get(0).get_Value());
            }

            else
            {
                callback.loginDataLoadedError(null);
            }
        }
    }

    @Override
    public void onFailure(Throwable e, String response)
    {
        Log.d(NetUtil.LOG_TAG, String.format("onFailure - Response: %s", response), e);
        NetUtil.handlerOnFailure(callback, e);
    }

    @Override
    public void onFinish()
    {
    }
}
