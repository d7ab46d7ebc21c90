/*
 * Reports sending a message with an image, whose success returns a response string, and sending a
 * message file.
 */
package com.torderia.person2vehicle.callback;

public interface MessagelogImageDataCallback extends FailureCallback {

  void newMessageWithImageOk(String response);

  void newMessageWithImageError(String error);

  void sendMessageFileOk();

  void sendMessageFileError(String error);
}
