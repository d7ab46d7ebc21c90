/*
 * Separates normal and silent notifications, each delivered with its message string.
 */
package com.torderia.person2vehicle.callback;

/**
 * Notification endpoint callbacks
 *
 */

public interface NotificationCallback extends FailureCallback {
  void onNormalNotification(String message);
  void onSilentNotification(String message);
}
