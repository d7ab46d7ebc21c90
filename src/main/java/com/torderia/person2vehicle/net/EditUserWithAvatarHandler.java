/*
 * Handles the response of an account edit that carries an avatar and reports to an
 * EditAccountDataCallback. onSuccess keeps the result of NetUtil.checkAndSaveToken, deserializes
 * the optional "user" and "userXtra" objects with the injected Gson and stores each in the
 * DataManager singleton as soon as it is parsed, then reads a "GsonInfo" list and picks exactly
 * one callback from an ordered chain of cases. Transport failures are passed with the callback to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.EditAccountDataCallback;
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

class EditUserWithAvatarHandler extends AsyncHttpResponseHandler {
    private final EditAccountDataCallback callback;
    /**
     * Supplied by the creator and used for every deserialization in onSuccess.
     */
    private final Gson gson;

    EditUserWithAvatarHandler(Gson gson, EditAccountDataCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    public void onSuccess(String response) {
        Log.d("EDIT ACCOUNT AVATAR - RESPONSE", response);
        // The boolean from checkAndSaveToken later decides between editAccountOk and the error
        // branches when no user is returned.
        boolean isOkResponse = NetUtil.checkAndSaveToken(response);
        ArrayList<GsonInfo> gsonInfoList = null;
        UserDto userDto = null;
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.has("user")) {
                JSONObject jsonObject = jo.getJSONObject("user");
                userDto = this.gson.fromJson(jsonObject.toString(), UserDto.class);
            }
            // The user is stored before "userXtra" and "GsonInfo" are read, so a later
            // JSONException still leaves the new UserDto in DataManager while the error callback
            // is called.
            if (userDto != null) {
                DataManager.sharedManager().setUserDto(userDto);
            }
            if (jo.has("userXtra")) {
                JSONObject jsonObject = jo.getJSONObject("userXtra");
                UserXtraDto userXtraDto = this.gson.fromJson(jsonObject.toString(), UserXtraDto.class);
                if (userXtraDto != null) {
                    DataManager.sharedManager().setUserXtraDto(userXtraDto);
                }
            }
            if (jo.has("GsonInfo")) {
                // An anonymous TypeToken subclass captures the generic list type for Gson.
                Type type = new TypeToken<ArrayList<GsonInfo>>() {
                }.getType();
                JSONArray js = jo.getJSONArray("GsonInfo");
                gsonInfoList = this.gson.fromJson(js.toString(), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // After a parse error only the error callback is called and the chain below is skipped.
            this.callback.editAccountEditError(null);
            return;
        }
        // Cases are tried in order: token ok and no user gives editAccountOk; any parsed user
        // gives editAccountEditOk with the first info value as its second argument, e.g. GsonInfo
        // [{name "ok", value "saved"}] passes "saved"; otherwise editAccountEditError gets a
        // message only when the first info entry is named "error", and null in every other case.
        if (isOkResponse && userDto == null) {
            this.callback.editAccountOk();
        } else if (userDto != null) {
            this.callback.editAccountEditOk(null,
                    gsonInfoList != null && !gsonInfoList.isEmpty() ? gsonInfoList.get(0).get_Value() : null);
        } else if (gsonInfoList == null || gsonInfoList.isEmpty()) {
            this.callback.editAccountEditError(null);
        } else if (gsonInfoList.get(0).get_Name() == null || !gsonInfoList.get(0).get_Name().equals("error")) {
            this.callback.editAccountEditError(null);
        } else {
            this.callback.editAccountEditError(gsonInfoList.get(0).get_Value());
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
