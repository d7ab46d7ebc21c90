package com.torderia.person2vehicle.callback;

/**
 * To know if the activity is visible on screen
 *
 */

public interface ActivityVisibleCallback extends FailureCallback {
  /**
   * Implementers report whether their activity is on screen at the time of the call.
   */
  boolean isVisible();
}
