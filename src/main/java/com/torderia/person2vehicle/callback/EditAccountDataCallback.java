/*
 * Three OK/error pairs for account edits: a plain edit, one returning an avatar media id, and one
 * returning that id and a URL.
 */
package com.torderia.person2vehicle.callback;

public interface EditAccountDataCallback extends FailureCallback {

  void editAccountOk();

  void editAccountError(String error);

  void editAccountWithAvatarOk(String avatarMediaId);

  void editAccountWithAvatarError(String error);

  void editAccountEditOk(String avatarMediaId, String avatarUrl);

  void editAccountEditError(String error);
}
