/*
 * Handles the reply to uploading a vehicle photo and reports the result to
 * UploadVehicleGalleryServiceCallback. onSuccess parses a "VehiclePhotoGallery" object and a
 * "GsonInfo" array. A parsed gallery object means success; otherwise the first GsonInfo entry
 * supplies the error message. The dto given at construction supplies the vehicle key for the
 * parsed object. onFailure delegates to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.UploadVehicleGalleryServiceCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UploadVehicleGalleryHandler extends AsyncHttpResponseHandler
{
    private final Gson gson;
    /**
     * The upload request's dto; only its vehicle key is read, to fill in the parsed gallery
     * object.
     */
    private final VehiclePhotoGalleryDto vpgDto;
    private final UploadVehicleGalleryServiceCallback callback;

    UploadVehicleGalleryHandler(Gson gson, VehiclePhotoGalleryDto dto, UploadVehicleGalleryServiceCallback callback) {
        this.gson = gson;
        this.vpgDto = dto;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response)
    {
        Log.d(NetUtil.LOG_TAG, String.format("postNewVehiclePicture-SUCCESS: %s", response));

        NetUtil.checkAndSaveToken(response);


        JSONObject jo;
        JSONArray jo2;
        Type collectionType;
        VehiclePhotoGalleryDto vehiclePhotoGallery =null;
        ArrayList<GsonInfo> info = null;

        try
        {
            jo = new JSONObject(response);

            if(jo.has("VehiclePhotoGallery"))
            {
                JSONObject jo2o = jo.getJSONObject("VehiclePhotoGallery");
                vehiclePhotoGallery = gson.fromJson(jo2o.toString(), VehiclePhotoGalleryDto.class);
                // The key is copied from the request dto onto the parsed object, but the parsed
                // object itself is not passed to the callback.
                vehiclePhotoGallery.SetVehicleKey(vpgDto.GetVehicleKey());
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

        // A gallery object decides success even if GsonInfo holds an "error" entry, so a reply
        // carrying both yields onUploadSuccess.
        if(vehiclePhotoGallery != null)
        {
            callback.onUploadSuccess();
        }

        else if(info == null || info.isEmpty())
        {
            callback.onFailure(null);
        }

        else
        {
            // Only a first entry named "error" passes its value; other names, a null name and a
            // missing array report null.
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error"))
            {
                callback.onFailure(info.get(0).get_Value());
            }

            else
            {
                callback.onFailure(null);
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
