/*
 * Handles the response that loads the current user's profile for a MyProfileDataCallback. The body
 * may carry a "user" object, a "userXtra" object and a "GsonInfo" array, each read with Gson on
 * its own. A parsed userXtra is saved in DataManager in every case. A parsed user is delivered
 * together with the userXtra, which may be null. Without a user, the first GsonInfo entry decides
 * the error message. Transport failures go to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.MyProfileDataCallback;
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

class MyProfileUserHandler extends AsyncHttpResponseHandler {

    private final MyProfileDataCallback callback;

    MyProfileUserHandler(final MyProfileDataCallback profileCallback) {
        super();
        this.callback = profileCallback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(final String response) {
        Log.d("MY PROFILE RESPONSE - JSON", response);
        NetUtil.checkAndSaveToken(response);
        UserDto userDto = null;
        UserXtraDto userXtraDto = null;
        ArrayList<GsonInfo> info = null;
        // A JSON failure is logged. Fields read before it are still used below; without a user object
        // an error is reported.
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            if (jo.has("user")) {
                JSONObject jo2 = jo.getJSONObject("user");
                userDto = gson.fromJson(jo2.toString(), UserDto.class);
            }
            if (jo.has("userXtra")) {
                JSONObject jo2 = jo.getJSONObject("userXtra");
                userXtraDto = gson.fromJson(jo2.toString(), UserXtraDto.class);
            }
            if (jo.has("GsonInfo")) {
                JSONArray jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new MyProfileUserGsonInfoTypeToken(this).getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            Log.e("MY PROFILE RESPONSE - JSON", "Could not parse profile response", e);
            if (userDto == null) {
                // GsonInfo is the last field read, so info is always still null when a
                // JSONException is caught. The branch below therefore adds no second report.
                callback.myProfileDataLoadedError(null);
            }
        }
        if (userXtraDto != null) {
            DataManager.sharedManager().setUserXtraDto(userXtraDto);
        }
        if (userDto != null) {
            // userXtraDto is passed even when null, so the callback must accept a user without
            // extras.
            callback.myProfileDataLoaded(userDto, userXtraDto);
        } else if (info != null && !info.isEmpty()) {
            // Only a first entry named "error" forwards its value; "ok" or any other name still
            // reports an error, with a null message. With no user, no exception and no GsonInfo
            // entries, no callback runs.
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                callback.myProfileDataLoadedError(info.get(0).get_Value());
            } else {
                callback.myProfileDataLoadedError(null);
            }
        }
    }

    @Override
    public void onFailure(final Throwable error, final String content) {
        NetUtil.handlerOnFailure(callback, error);
    }
}
