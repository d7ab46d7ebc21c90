/*
 * Supplies a data check, a VehicleXtraDto, an avatar Uri and a gallery as a list of strings, and
 * accepts a VehicleType through SetVehicleType.
 */
package com.torderia.person2vehicle.callback;

import android.net.Uri;

import com.torderia.person2vehicle.data.model.constant.VehicleType;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;

import java.util.List;

public interface NewVehicleFragment2Listener extends FailureCallback {

  boolean checkData();

  void SetVehicleType(VehicleType selected);

  VehicleXtraDto getVehicleXtraDto();

  Uri getVehicleAvatar();

  List<String> getVehicleGallery();
}
