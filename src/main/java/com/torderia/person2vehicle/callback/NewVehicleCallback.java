/*
 * Receives the selected VehicleType, plus inherited FailureCallback handlers.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.constant.VehicleType;

public interface NewVehicleCallback extends FailureCallback {
  void setTypeSelected(VehicleType selected);
}
