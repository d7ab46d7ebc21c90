/*
 * Delivers a user profile as a UserDto with its UserXtraDto, or an error string.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;

public interface ProfileUserCallback extends FailureCallback {

  void userProfileOk(UserDto user, UserXtraDto userXtra);

  void userProfileError(String error);
}
