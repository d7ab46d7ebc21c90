/*
 * Loads privacy checks as a boolean array and reports saving three flags: match, psp and app.
 */
package com.torderia.person2vehicle.callback;

public interface PrivacyCallback extends FailureCallback {

  void onGetChecks(boolean[] checks);

  void onGetChecksError(String error);

  void onSaveChecks(boolean match, boolean psp, boolean app);

  void onSaveChecksError(String error);
}
