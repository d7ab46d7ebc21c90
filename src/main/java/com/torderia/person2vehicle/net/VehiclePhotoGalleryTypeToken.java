/*
 * Gives Gson the full generic type ArrayList<VehiclePhotoGalleryDto> at runtime and keeps the
 * VehicleGalleryHandler passed to its constructor.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;

import java.util.ArrayList;

class VehiclePhotoGalleryTypeToken extends TypeToken<ArrayList<VehiclePhotoGalleryDto>> {
    final VehicleGalleryHandler owner;

    VehiclePhotoGalleryTypeToken(VehicleGalleryHandler owner) {
        super();
        this.owner = owner;
    }
}
