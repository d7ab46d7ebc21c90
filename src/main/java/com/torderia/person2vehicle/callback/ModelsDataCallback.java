/*
 * Mirrors MakersDataCallback for vehicle models: a ModelDto list, an error, or an empty-list
 * signal with its status code.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.fleetdata.ModelDto;

import java.util.ArrayList;

public interface ModelsDataCallback extends FailureCallback {


  void getModelsOk(ArrayList<ModelDto> makeDtoArrayList);

  void getModelsError(String error);

  void getModelsEmptyList(int statuCode);
}
