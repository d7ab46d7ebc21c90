/*
 * Turns a user profile response into ProfileUserCallback calls. onSuccess first hands the raw body
 * to NetUtil.checkAndSaveToken, then parses "user", "userXtra" and "GsonInfo" into locals, and
 * only after parsing chooses between userProfileOk and userProfileError. A JSONException sends the
 * exception to NetUtil.handlerOnFailure and ends the method, the same route transport failures
 * take through onFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.ProfileUserCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the user profile response. "user" and "userXtra" are both optional and reach
 * userProfileOk as null when absent.
 */
class ProfileUserHandler extends AsyncHttpResponseHandler {
    private final ProfileUserCallback callback;

    ProfileUserHandler(ProfileUserCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(String response) {
        // This runs before parsing, so the token check happens even when the body is not JSON.
        NetUtil.checkAndSaveToken(response);

        UserDto userDto = null;
        UserXtraDto userXtraDto = null;
        ArrayList<GsonInfo> info = null;

        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject(response);
            // This logs only after the body parses. A body that is not JSON is never logged here.
            Log.d("getProfileUser-SUCCESS", json.toString());
            JSONArray infoArray;
            if(json.has("user")) {
                JSONObject userJson = json.getJSONObject("user");
                userDto = gson.fromJson(userJson.toString(), UserDto.class);
            }

            if(json.has("userXtra")) {
                JSONObject userXtraJson = json.getJSONObject("userXtra");
                userXtraDto = gson.fromJson(userXtraJson.toString(), UserXtraDto.class);
            }
            if(json.has("GsonInfo")) {
                infoArray = json.getJSONArray("GsonInfo");
                Type type = (new TypeToken<ArrayList<GsonInfo>>() {}).getType();
                info = gson.fromJson(infoArray.toString(), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Anything parsed before the exception is dropped. For example, a valid "user"
            // followed by a "GsonInfo" that is an object rather than an array throws at
            // getJSONArray, so userProfileOk never fires.
            NetUtil.handlerOnFailure(this.callback, e);
            return;
        }

        // Any non-empty GsonInfo array suppresses userProfileOk. userProfileError fires only when
        // the first entry is named "error", with that entry's value as the message.
        if(info != null && !info.isEmpty()) {
            // An entry with any other name, or a null name, ends the method with no callback.
            if(info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                this.callback.userProfileError(info.get(0).get_Value());
            }
        } else if(this.callback != null) {
            // A body of {} also reaches this call, with both arguments null.
            this.callback.userProfileOk(userDto, userXtraDto);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
