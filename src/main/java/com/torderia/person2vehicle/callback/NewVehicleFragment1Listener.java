/*
 * Supplies a boolean data check together with a VehicleDto and a VehiclePrivateDataDto for the
 * vehicle being created.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;

public interface NewVehicleFragment1Listener extends FailureCallback {

  boolean checkData();

  VehicleDto getVehicleDto();

  VehiclePrivateDataDto getVehiclePrivateDataDto();
}
