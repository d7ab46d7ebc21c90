package com.torderia.person2vehicle.callback;

import android.view.View;

/**
 * Actions for all the clicks on action bar
 *
 */

public interface ActionBarCallback extends FailureCallback {
  /**
   * Each click handler receives the View that was clicked.
   */
  void onHomeClick(View view);

  void onLicensePlateClick(View view);

  void onHelpclick(View view);

  void onMicroclick(View view);

  void onCameraclick(View view);
}
