/*
 * Receives message logs and chat history lists, including one by vehicle; having no error methods,
 * it gets failures through the inherited FailureCallback methods.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.ChatHistoric;
import com.torderia.person2vehicle.data.model.Messagelog;

import java.util.ArrayList;

/**
 * Chat historic endpoint callbacks
 *
 */

public interface HistoricCallback extends FailureCallback {
  void onHistoricOK(ArrayList<Messagelog> messagelog);

  void onChatHistoricOK(ArrayList<ChatHistoric> chatHistoric);

  void onChatHistoricByVehicle(ArrayList<ChatHistoric> chatHistoric);
}
