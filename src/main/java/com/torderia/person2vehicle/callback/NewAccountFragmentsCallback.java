/*
 * Single query telling callers whether the account forms are in edit mode.
 */
package com.torderia.person2vehicle.callback;

public interface NewAccountFragmentsCallback extends FailureCallback {

  boolean isEditMode();
}
