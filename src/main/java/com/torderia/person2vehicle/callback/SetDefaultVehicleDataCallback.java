/*
 * Reports whether setting the default vehicle succeeded, or passes an error string.
 */
package com.torderia.person2vehicle.callback;

public interface SetDefaultVehicleDataCallback extends FailureCallback {

  void detDefaultVehicleOk();

  void setDefaultVehicleError(String error);
}
