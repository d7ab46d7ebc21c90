package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

import java.util.ArrayList;

/**
 * Keeps the generic list type available at runtime for Gson, since type
 * arguments are otherwise erased.
 */
class VehicleDtoListToken extends TypeToken<ArrayList<VehicleDto>> {
    final GsonInfoListHandler outer;

    /**
     * Each instance is tied to one GsonInfoListHandler, passed in by the creator and never
     * reassigned.
     */
    VehicleDtoListToken(final GsonInfoListHandler outer) {
        this.outer = outer;
    }
}
