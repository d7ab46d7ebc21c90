/*
 * Supplies extra user data, an avatar Uri, a boolean data check and a list of additional phones;
 * getUserDto here returns a UserXtraDto.
 */
package com.torderia.person2vehicle.callback;

import android.net.Uri;

import com.torderia.person2vehicle.data.model.phone.Phone;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;

import java.util.ArrayList;

public interface NewAccountFragment2Listener extends FailureCallback {

  UserXtraDto getUserDto();

  Uri getUserAvatar();

  boolean checkData();

  ArrayList<Phone> getMorePhones();
}
