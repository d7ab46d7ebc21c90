package com.torderia.person2vehicle.net;

import com.torderia.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Subclass fixing ArrayList<GsonInfo> as the type GsonInfo arrays are deserialized into.
 */
class VehiclePhotoGalleryGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
    final VehiclePhotoGalleryHandler owner;

    VehiclePhotoGalleryGsonInfoTypeToken(VehiclePhotoGalleryHandler owner) {
        super();
        this.owner = owner;
    }
}
