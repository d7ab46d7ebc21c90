/*
 * Receives results of chat operations, mostly as OK/error pairs: opening a chat, sending or
 * receiving messages, deleting messages or chats, and loading or deleting history. onPendingPush
 * and onDoubleCheckConfirmation have no error form.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.user.UserPublicProfile;

import java.util.ArrayList;

/**
 * Chat data endpoint callbacks
 *
 */

public interface ChatCallback extends FailureCallback {

  void onReceiveChat(Long chatId);

  void onReceiveChatError(String message);

  void onDeleteChatOk();

  void onDeleteChatError(String message);

  void onSendMessage();

  void onSendMessageError(String message);

  void onReceiveHistoric(ArrayList<Messagelog> messagelogs);

  void onReceiveHistoricError(String message);

  void onDeleteMessageOk();

  void onDeleteMessageError(String message);

  void onDeleteHistoricOk();

  void onDeleteHistoricError(String message);

  /**
   * Richer onReceiveChat overload adding a profile, online and connected flags and lastConnection;
   * implementers must provide both overloads.
   */
  void onReceiveChat(Long chatId, UserPublicProfile user, boolean isOnline, boolean connected, Long lastConnection);

  void onPendingPush();

  void onDoubleCheckConfirmation();

  void onReceiveMessage();

  void onReceiveMessageError(String message);
}
