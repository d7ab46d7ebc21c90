/*
 * Delivers a profile as a UserDto and UserXtraDto pair; privacy results use two myProfilePrivacy
 * overloads, the one taking a String carrying an error.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;

public interface MyProfileDataCallback extends FailureCallback {

  void myProfileDataLoaded(UserDto userDto, UserXtraDto userXtraDto);

  void myProfileDataLoadedError(String error);

  void myProfilePrivacy();

  void myProfilePrivacy(String error);
}
