/*
 * Supplies a UserDto and a boolean check of the entered data.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.user.UserDto;

public interface NewAccountFragment1Listener extends FailureCallback {

  UserDto getUserDto();

  boolean checkData();
}
