/*
 * Delivers group chat lists: the historic list and search results each arrive as an ArrayList of
 * GroupChat, or as an error string.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.group.GroupChat;

import java.util.ArrayList;

/**
 * Group chat historic endpoint callbacks
 *
 */

public interface GroupHistoricCallback extends FailureCallback {
  void onGroupChatHistoricOk(ArrayList<GroupChat> chatArrayList);

  void onGroupChatHistoricError(String message);

  void onGroupChatSearchedOk(ArrayList<GroupChat> chatArrayList);

  void onGroupChatSearchedError(String message);
}
