/*
 * Gallery upload events: a picture step with a media string, a failure message, and success.
 */
package com.torderia.person2vehicle.callback;

public interface UploadVehicleGalleryServiceCallback extends FailureCallback{
  void uploadPicture(String mediaCall);

  void onFailure(String message);

  void onUploadSuccess();
}
