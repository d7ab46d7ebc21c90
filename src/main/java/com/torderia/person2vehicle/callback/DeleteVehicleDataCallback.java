/*
 * Reports vehicle deletion with the vehicle id, or an error string.
 */
package com.torderia.person2vehicle.callback;

public interface DeleteVehicleDataCallback extends FailureCallback {

  void deleteVehicleOk(Long vehicleId);

  void deleteVehicleError(String error);
}
