/*
 * Supplies the generic type ArrayList<GsonInfo> to Gson at runtime so VehicleDataHandler can
 * decode its "GsonInfo" array.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class VehicleDataGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
    final VehicleDataHandler owner;

    VehicleDataGsonInfoTypeToken(VehicleDataHandler owner) {
        super();
        this.owner = owner;
    }
}
