/*
 * Handles the full vehicle-profile response and reports to a VehicleDataCallback. onSuccess
 * deserializes each optional top-level object (vehicle, vehicle extra, private data, chat, user,
 * user extra, contact) into its DTO, copies the vehicle id onto every received P2VCallProfile
 * before storing that list in the DataManager singleton, and reads a "GsonInfo" list. A JSON or
 * Gson parse error goes to NetUtil.handlerOnFailure and stops processing. Otherwise a non-empty
 * info list decides between vehicleError and no callback, and an absent or empty one delivers all
 * parsed DTOs, nulls included, to vehicleOk.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.P2VCallProfile;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FullVehicleProfileHandler extends AsyncHttpResponseHandler {
    private final VehicleDataCallback callback;

    FullVehicleProfileHandler(VehicleDataCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(String response) {
        Log.d("getFullVehicleProfile-RESPONSE", response);
        NetUtil.checkAndSaveToken(response);

        // Each DTO starts null and stays null when its key is absent; vehicleOk receives these
        // nulls as they are.
        VehicleDto vehicleDto = null;
        VehicleXtraDto vehicleXtraDto = null;
        VehiclePrivateDataDto vehiclePrivateDataDto = null;
        UserDto userDto = null;
        ContactDto contactDto = null;
        UserXtraDto userXtraDto = null;
        ChatDto chatDto = null;
        ArrayList<GsonInfo> info = null;

        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject(response);
            JSONArray array;
            // Keys are matched exactly by JSONObject.has, and the case differs between keys:
            // "userXtra" starts lower case while the others start upper case.
            if(json.has("VehicleXtra")) {
                JSONObject vehicleXtraJson = json.getJSONObject("VehicleXtra");
                vehicleXtraDto = gson.fromJson(vehicleXtraJson.toString(), VehicleXtraDto.class);
            }

            // The vehicle must be parsed before "P2VCallProfile", because the profile step reads
            // its id.
            if(json.has("Vehicle")) {
                JSONObject vehicleJson = json.getJSONObject("Vehicle");
                vehicleDto = gson.fromJson(vehicleJson.toString(), VehicleDto.class);
            }

            if(json.has("VehiclePrivateData")) {
                JSONObject privateDataJson = json.getJSONObject("VehiclePrivateData");
                vehiclePrivateDataDto = gson.fromJson(privateDataJson.toString(), VehiclePrivateDataDto.class);
            }
            if(json.has("Chat")) {
                JSONObject chatJson = json.getJSONObject("Chat");
                chatDto = gson.fromJson(chatJson.toString(), ChatDto.class);
            }
            if(json.has("User")) {
                JSONObject userJson = json.getJSONObject("User");
                userDto = gson.fromJson(userJson.toString(), UserDto.class);
            }
            if(json.has("userXtra")) {
                JSONObject userXtraJson = json.getJSONObject("userXtra");
                userXtraDto = gson.fromJson(userXtraJson.toString(), UserXtraDto.class);
            }
            if(json.has("P2VCallProfile")) {
                array = json.getJSONArray("P2VCallProfile");
                Type profileListType = (new TypeToken<ArrayList<P2VCallProfile>>() {}).getType();
                ArrayList<P2VCallProfile> profiles = gson.fromJson(array.toString(), profileListType);
                // A null or empty profile list, or a missing vehicle, leaves the DataManager list untouched.
                if(profiles != null && !profiles.isEmpty() && vehicleDto != null) {
                    Iterator<P2VCallProfile> iterator = profiles.iterator();
                    while(iterator.hasNext()) {
                        P2VCallProfile profile = iterator.next();
                        // Each profile gets the vehicle's id as its key, e.g. two profiles
                        // received with a vehicle of id 42 are both set to key 42.
                        profile.set_VehicleKey(vehicleDto.GetId());
                    }
                    DataManager manager = DataManager.sharedManager();
                    // The list is stored before any callback, so it stays in DataManager even when
                    // the response later ends in vehicleError or a parse error.
                    manager.setListP2VCallProfileReceiver(profiles);
                }
            }
            if(json.has("ContactDto")) {
                JSONObject contactJson = json.getJSONObject("ContactDto");
                contactDto = gson.fromJson(contactJson.toString(), ContactDto.class);
            }
            if(json.has("GsonInfo")) {
                array = json.getJSONArray("GsonInfo");
                Type type = (new TypeToken<ArrayList<GsonInfo>>() {}).getType();
                info = gson.fromJson(array.toString(), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            NetUtil.handlerOnFailure(this.callback, e);
            return;
        } catch (JsonParseException e) {
            e.printStackTrace();
            NetUtil.handlerOnFailure(this.callback, e);
            return;
        }

        // A non-empty info list suppresses vehicleOk even when every DTO parsed; if its first
        // entry is not named "error", no callback runs at all.
        if(info != null && !info.isEmpty()) {
            if(info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) {
                this.callback.vehicleError(info.get(0).get_Value());
            }
        } else if(this.callback != null) {
            this.callback.vehicleOk(vehicleDto, vehicleXtraDto, vehiclePrivateDataDto, userDto, userXtraDto, chatDto, contactDto);
        }
    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
