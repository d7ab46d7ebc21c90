/*
 * Returns a number plate's registration date as a String, or an error message.
 */
package com.torderia.person2vehicle.callback;

public interface NumberPlateRegistrationDateDataCallback extends FailureCallback {

  void getNumberPlateRegistrationDateOk(String registrationDate);

  void getNumberPlateRegistrationDateError(String error);
}
