/*
 * Delivers a vehicle list as VehicleDto objects, or an error string when loading fails.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

import java.util.ArrayList;

public interface MyVehiclesDataCallback extends FailureCallback {

  void myVehiclesDataLoaded(ArrayList<VehicleDto> vehiclesList);

  void myVehiclesDataLoadedError(String error);
}
