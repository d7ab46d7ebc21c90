/*
 * Captures ArrayList<GsonInfo> as a runtime Type for Gson and keeps the VehicleGalleryHandler it
 * was created with.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class VehiclePhotoGalleryGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
    final VehicleGalleryHandler owner;

    VehiclePhotoGalleryGsonInfoTypeToken(VehicleGalleryHandler owner) {
        super();
        this.owner = owner;
    }
}
