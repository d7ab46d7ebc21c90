/*
 * Returns vehicle versions as a VersionDto list, an error message, or an empty-list signal
 * carrying a status code.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.fleetdata.VersionDto;

import java.util.ArrayList;

public interface VersionsDataCallback extends FailureCallback {

  void getVersionsOk(ArrayList<VersionDto> versionDtoArrayList);

  void getVersionsError(String error);

  void getVersionsEmptyList(int statuCode);
}
