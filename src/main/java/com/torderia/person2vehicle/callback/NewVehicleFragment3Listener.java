/*
 * Supplies a data check with a VehiclePrivateDataDto and VehicleXtraDto, the same DTO types
 * exposed by the first two vehicle listeners.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;

public interface NewVehicleFragment3Listener extends FailureCallback {

  boolean checkData();

  VehiclePrivateDataDto getVehiclePrivateDataDto();

  VehicleXtraDto getVehicleXtraDto();
}
