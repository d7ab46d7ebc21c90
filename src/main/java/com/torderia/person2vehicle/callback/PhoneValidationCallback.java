/*
 * Two OK/error pairs: code sending returns the phone number and data; SMS sending returns a
 * confirmation id.
 */
package com.torderia.person2vehicle.callback;

public interface PhoneValidationCallback extends FailureCallback {
  void phoneValidationCodeSent(String phoneNumber, String data);

  void phoneValidationCodeSentError(String error);

  void phoneValidationSMSSent(String confirmationId);

  void phoneValidationSMSSentError(String error);
}
