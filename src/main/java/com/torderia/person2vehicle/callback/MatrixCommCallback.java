/*
 * Receives communication-matrix results in four OK/error pairs: the channel list, the loaded
 * functionalities, the profiles after an edit and the profiles holding toggle values. Edits and
 * toggle loads both answer with P2VCallProfile lists; every error method takes a String message.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.P2VCallCommChannel;
import com.torderia.person2vehicle.data.model.P2VCallFunctionalityDto;
import com.torderia.person2vehicle.data.model.P2VCallProfile;

import java.util.ArrayList;

/**
 * Communication matrix endpoint callbacks
 *
 */

public interface MatrixCommCallback extends FailureCallback {

  void matrixCommChannelsOk(ArrayList<P2VCallCommChannel> commChannels);

  void matrixCommChannelsError(String message);

  void matrixCommLoaded(ArrayList<P2VCallFunctionalityDto> functionalities);

  void matrixCommLoadedError(String message);

  void matrixCommEdited(ArrayList<P2VCallProfile> profiles);

  void matrixCommEditedError(String message);

  void matrixCommTogglesValuesLoaded(ArrayList<P2VCallProfile> profiles);

  void matrixCommTogglesValuesLoadedError(String message);

}
