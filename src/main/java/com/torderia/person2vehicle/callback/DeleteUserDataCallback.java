/*
 * Reports user deletion: success carries two strings, failure an error message.
 */
package com.torderia.person2vehicle.callback;

public interface DeleteUserDataCallback extends FailureCallback {

  void deleteUserOk(String apiCm, String cmCm);

  void deleteUserError(String error);
}
