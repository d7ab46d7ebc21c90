/*
 * Two registration actions, show second fragment and register; no FailureCallback methods are
 * inherited.
 */
package com.torderia.person2vehicle.callback;

public interface FragmentDialogCompleteRegisterListener {
  void showSecondFragment();

  void doRegister();
}
