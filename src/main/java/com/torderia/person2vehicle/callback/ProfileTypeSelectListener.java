/*
 * Three selection events, full, normal and privacy edit, each passing a String.
 */
package com.torderia.person2vehicle.callback;

public interface ProfileTypeSelectListener extends FailureCallback {


  void onProfileFullSelect(String s);

  void onProfileNormalSelect(String s);

  void onProfilePrivacyEdit(String s);
}
