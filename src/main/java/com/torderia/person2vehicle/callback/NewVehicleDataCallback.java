/*
 * Reports vehicle creation, returning the new vehicle id, and avatar upload, returning the avatar
 * id.
 */
package com.torderia.person2vehicle.callback;

public interface NewVehicleDataCallback extends FailureCallback {

  void newVehicleOk(Long vehicleId);

  void newVehicleError(String error);

  void newVehicleWithAvatarOk(String avatarId);

  void newVehicleWithAvatarError(String error);
}
