/*
 * Captures ArrayList<VehicleDto> as a runtime Type so Gson can decode the "Vehicle" JSON array
 * into typed VehicleDto items.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

import java.util.ArrayList;

class MyVehiclesVehicleTypeToken extends TypeToken<ArrayList<VehicleDto>> {
    final MyVehiclesHandler owner;

    MyVehiclesVehicleTypeToken(MyVehiclesHandler owner) {
        super();
        this.owner = owner;
    }
}
