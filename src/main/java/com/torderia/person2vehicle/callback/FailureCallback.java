package com.torderia.person2vehicle.callback;

/**
 * Generic failure callback. The implementation is responsible
 * of inform about any wrong possible situation reached via
 * application data flow (server response, cannot resolve host,
 * time out, etc...)
 *
 */

public interface FailureCallback {
  /**
   * Each status method gets an int id. onFailureUnknown gets the Throwable instead.
   */
  void onFailure401(int id);

  void onFailureUnknown(Throwable throwable);

  void onFailure50x(int id);

  void onCantResolveHost(int id);

  void onFailure404(int id);

  void onTimeout(int id);
}
