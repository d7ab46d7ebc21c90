/*
 * Signals whether loading the country list succeeded, or passes an error string.
 */
package com.torderia.person2vehicle.callback;

public interface CountryListDataCallback extends FailureCallback {

  void getCountryListOk();

  void getCountryListError(String error);
}
