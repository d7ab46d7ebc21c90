/*
 * Each action has a no-argument and a String overload; implementers must provide both.
 */
package com.torderia.person2vehicle.callback;

public interface MyProfilePrivacySettings extends FailureCallback {

  void submitToggles();

  void submitToggles(String s);

  void loadToggleSettings();

  void loadToggleSettings(String s);
}
