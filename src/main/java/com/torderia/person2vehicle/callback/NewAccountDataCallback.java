/*
 * Reports account creation in three OK/error pairs: plain creation, creation with an avatar
 * returning its id, and an edit step returning two strings.
 */
package com.torderia.person2vehicle.callback;

public interface NewAccountDataCallback extends FailureCallback {

  void newAccountOk();

  void newAccountError(String error);

  void newAccountWithAvatarOk(String avatar);

  void newAccountWithAvatarError(String error);

  void newAccountEditOk(String apiCmAuthorization, String cmCmAuthors);

  void newAccountEditError(String error);
}
