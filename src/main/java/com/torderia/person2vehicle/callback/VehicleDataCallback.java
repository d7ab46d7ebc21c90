/*
 * Delivers vehicle lookups: vehicleOk brings the vehicle with its extra and private data, and a
 * gallery pair returns VehiclePhotoGalleryDto items. Lookup and gallery failures each have an
 * error method taking a String; network failures use the inherited FailureCallback methods.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;

import java.util.ArrayList;

public interface VehicleDataCallback extends FailureCallback {

  void vehicleOk(VehicleDto vehicle, VehicleXtraDto vehicleXtra, VehiclePrivateDataDto vehiclePrivateData);

  /**
   * Wider overload that also carries a UserDto, UserXtraDto, ChatDto and ContactDto; implementers
   * must handle both vehicleOk overloads.
   */
  void vehicleOk(VehicleDto vehicle, VehicleXtraDto vehicleXtra, VehiclePrivateDataDto vehiclePrivateData,
                 UserDto user, UserXtraDto userXtra, ChatDto chat, ContactDto contact);

  void vehicleError(String error);

  void vehicleGalleryOk(ArrayList<VehiclePhotoGalleryDto> vehiclePhotoGallery);

  void vehicleGalleryError(String error);
}
