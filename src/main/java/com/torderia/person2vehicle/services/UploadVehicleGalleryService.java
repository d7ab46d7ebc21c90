/*
 * Android started service that uploads a vehicle's local pictures one at a time. onStartCommand
 * stores the picture list and vehicle id, then startUpload asks NetUtil for an upload URL with the
 * service as callback. uploadPicture takes that URL, removes the next picture from the list and
 * posts it, and onUploadSuccess requests a fresh URL while pictures remain. The list is shared
 * state that shrinks by one per attempt. Any failure callback stops the service and leaves the
 * rest of the list unsent.
 */
package com.torderia.person2vehicle.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.torderia.person2vehicle.callback.UploadVehicleGalleryServiceCallback;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.torderia.person2vehicle.help.UriHelper;
import com.torderia.person2vehicle.net.NetUtil;

import java.net.URI;
import java.util.List;

public class UploadVehicleGalleryService extends Service implements UploadVehicleGalleryServiceCallback{

	private static final String LOG_TAG = UploadVehicleGalleryService.class.getSimpleName();

    public static final String INTENT_EXTRA_PICTURES = "pictures";
    public static final String INTENT_EXTRA_VEHICLE_ID = "vehicle_id";
    private List<String> pictures;
    private long vehicleID;

	public UploadVehicleGalleryService(){
		
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null){
			Bundle extras = intent.getExtras();
			if (extras != null){
                this.pictures = extras.getStringArrayList(INTENT_EXTRA_PICTURES);
                // -1 marks a missing vehicle id, and uploadPicture checks for it and stops instead
                // of posting.
                this.vehicleID = extras.getLong(INTENT_EXTRA_VEHICLE_ID, -1);
			}
		}

        // Runs even when the intent or extras were null, in which case uploadPicture finds no list
        // and stops the service.
        this.startUpload();
		
		// THE SERVICE IS NOT RESTARTED IF THE SYSTEM KILLS IT
        return Service.START_NOT_STICKY;
	}

    private void startUpload(){
        Log.d(LOG_TAG, "startUpload()");
        NetUtil.getUploadUrl(this);
    }

	
	@Override 
    public IBinder onBind(Intent intent) {         
       return null;
    }


    @Override
    public void uploadPicture(String uploadURL) {
        Log.d(LOG_TAG, String.format("uploadPicture(%s) - VehicleID: %d", uploadURL, this.vehicleID));
        // A null or empty list, or an id of -1, ends the run here, which is also how the chain
        // finishes once skips use up the list.
        if (this.pictures != null && !this.pictures.isEmpty() && this.vehicleID != -1){
            VehiclePhotoGalleryDto vehiclePhotoGalleryDto = new VehiclePhotoGalleryDto();
            vehiclePhotoGalleryDto.SetVehicleKey(this.vehicleID);


            // Removing the head before posting means each picture is tried only once.
            String picturePath = this.pictures.remove(0);
            // Remote pictures are skipped
            if (picturePath.startsWith("http://") || picturePath.startsWith("https://")){
                // A skip reuses the same URL by recursing straight to the next picture.
                this.uploadPicture(uploadURL);
            } else {
                if (picturePath.startsWith("content://")) {
                    picturePath = UriHelper.getPath(this.getApplicationContext(), Uri.parse(picturePath));
                } else {
                    try {
                        URI pictureUri = new URI(picturePath);
                        picturePath = pictureUri.getPath();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "URI", e);
                        this.uploadPicture(uploadURL);
                        return;
                    }
                }

                Log.d(LOG_TAG, String.format("Upload File: %s", picturePath));
                NetUtil.postNewVehiclePicture(this.getApplicationContext(), vehiclePhotoGalleryDto, uploadURL, picturePath, this);
            }
        } else{
            this.stopSelf();
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        this.stopSelf();
    }

    @Override
    public void onUploadSuccess() {
        if (this.pictures != null && !this.pictures.isEmpty()){
            // A new upload URL is requested for every picture rather than reusing the last one.
            NetUtil.getUploadUrl(this);
        } else {
            this.stopSelf();
        }
    }

    /**
     * ON FAIL CALLBACKS
     * */

    @Override
    public void onFailure404(int resourceId) {
        Log.d(LOG_TAG, String.format("onFailure404: %s", this.getString(resourceId)));
        this.stopSelf();
    }

    @Override
    public void onFailure401(int resourceId) {
        Log.d(LOG_TAG, String.format("onFailure401: %s", this.getString(resourceId)));
        this.stopSelf();
    }

    @Override
    public void onFailure50x(int resourceId) {
        Log.d(LOG_TAG, String.format("onFailure50x: %s", this.getString(resourceId)));
        this.stopSelf();
    }

    @Override
    public void onFailureUnknown(Throwable error) {
        Log.d(LOG_TAG, "onFailureUnknown", error);
        this.stopSelf();
    }

    @Override
    public void onCantResolveHost(int resourceId) {
        Log.d(LOG_TAG, String.format("onCantResolveHost: %s", this.getString(resourceId)));
        this.stopSelf();
    }

    @Override
    public void onTimeout(int resourceId){
        this.stopSelf();
    }

}
