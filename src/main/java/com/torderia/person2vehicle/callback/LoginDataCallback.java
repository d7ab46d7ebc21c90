/*
 * Reports login loading and password reset; a successful reset supplies a user device id and auth
 * token.
 */
package com.torderia.person2vehicle.callback;

public interface LoginDataCallback extends FailureCallback {

  void loginDataLoadedOk();

  void loginDataLoadedError(String error);

  void loginResetPassOk(String userDeviceId, String authToken);

  void loginResetPassError(String error);
}
