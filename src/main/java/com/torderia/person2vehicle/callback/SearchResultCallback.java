/*
 * Four search outcomes: one match, several, none with a number string, or an error reason.
 */
package com.torderia.person2vehicle.callback;

public interface SearchResultCallback extends FailureCallback {


  void searchFinishedWithOne();

  void searchFinishedWithVarious();

  void searchFinishedWithNone(String number);

  void searchFinishedWithError(String reason);
}
