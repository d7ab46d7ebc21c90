/*
 * Handles the reply to a vehicle gallery request and delivers either a photo list or an error to
 * VehicleDataCallback. onSuccess parses the JSON body with a fresh Gson instance. It reads the
 * "VehiclePhotoGallery" and "GsonInfo" arrays with types from token classes built with this
 * handler. Any JSONException, including the one raised for a null body, reports
 * vehicleGalleryError(null) and returns, so only one callback fires. onFailure delegates to
 * NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VehicleGalleryHandler extends AsyncHttpResponseHandler
{
    private final VehicleDataCallback callback;

    VehicleGalleryHandler(VehicleDataCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onSuccess(String response)
    {
        Log.d(NetUtil.LOG_TAG, String.format("getVehicleGallery-SUCCESS: %s", response));

        // The result is not used here; the outcome depends only on the parsed content.
        NetUtil.checkAndSaveToken(response);


        ArrayList<VehiclePhotoGalleryDto> vehiclePhotosGalleryDto = null;
        ArrayList<GsonInfo> info = null;

        try
        {
            JSONArray jo2;
            Type collectionType;
            Gson gson = new Gson();
            // A null body is turned into a JSONException so it takes the same single error path as
            // malformed JSON.
            if (response == null) throw new JSONException("Empty response");
            JSONObject jo = new JSONObject(response);

            if(jo.has("VehiclePhotoGallery"))
            {
                jo2 = jo.getJSONArray("VehiclePhotoGallery");
                // The list type handed to Gson comes from the token class, and the result is
                // assigned to a list of VehiclePhotoGalleryDto.
                collectionType = new VehiclePhotoGalleryTypeToken(this).getType();
                vehiclePhotosGalleryDto = gson.fromJson(jo2.toString(), collectionType);
            }

            if(jo.has("GsonInfo"))
            {
                jo2 = jo.getJSONArray("GsonInfo");
                collectionType = new VehiclePhotoGalleryGsonInfoTypeToken(this).getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            callback.vehicleGalleryError(null);
            return;
        }

        // With no GsonInfo entries the photo list is passed on as is. It is null when the key was
        // absent.
        if(info == null || info.isEmpty())
        {
            callback.vehicleGalleryOk(vehiclePhotosGalleryDto);
        }
        else
        {
            // Any GsonInfo entry blocks the photo list, even when photos were parsed. A first
            // entry named "error" passes its value, and any other name gives a null message.
            if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error"))
            {
                callback.vehicleGalleryError(info.get(0).get_Value());
            }

            else
            {
                callback.vehicleGalleryError(null);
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
