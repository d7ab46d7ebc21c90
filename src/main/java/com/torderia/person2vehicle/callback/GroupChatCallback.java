/*
 * Reports group messaging outcomes in OK/error pairs: sending a message, sending one with an
 * image, loading history, and joining or leaving a group.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.group.GroupMessage;

import java.util.ArrayList;

/**
 * Group chat messages endpoint callbacks
 *
 */

public interface GroupChatCallback extends FailureCallback {
  /**
   * Success returns the sent GroupMessage.
   */
  void onSendGroupMessage(GroupMessage messageSent);

  void onSendGroupMessageError(String message);

  void onSendGroupMessageWithImageOk(String imageCall);

  void onSendGroupMessageWithImageError(String message);

  void onReceiveGroupHistoric(ArrayList<GroupMessage> groupMessageArrayList);

  void onReceiveGroupHistoricError(String message);

  void onJoinGroupOk(String message);

  void onJoinGroupError(String message);

  /**
   * Success passes a status string.
   */
  void onLeaveGroupOk(String status);

  void onLeaveGroupError(String message);
}
