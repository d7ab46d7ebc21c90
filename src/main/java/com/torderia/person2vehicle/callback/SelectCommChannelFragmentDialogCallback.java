/*
 * Passes which channels were chosen for sending: call, chat and SMS flags.
 */
package com.torderia.person2vehicle.callback;

public interface SelectCommChannelFragmentDialogCallback extends FailureCallback {
  void onSendMessage(boolean call, boolean chat, boolean sms);
}
