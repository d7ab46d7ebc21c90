/*
 * Returns vehicle makes as a list, an error message, or a separate empty-list signal carrying a
 * status code.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.fleetdata.MakeDto;

import java.util.ArrayList;

public interface MakersDataCallback extends FailureCallback {

  void getMakersOk(ArrayList<MakeDto> makeDtoArrayList);

  void getMakersError(String error);

  void getMakersEmptyList(int statuCode);
}
