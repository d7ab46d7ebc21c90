/*
 * Reports results of blocking, unblocking, listing blocked users and reporting abuse, each as an
 * OK/error pair; network failures arrive through the inherited FailureCallback methods.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.user.UserBlockDto;

import java.util.ArrayList;

/**
 * Blocking endpoint callbacks
 *
 */
public interface AbuseCallback extends FailureCallback{

  void onBlockOK();

  void onBlockError(String message);

  void onUnblockOK();

  void onUnblockError(String message);

  void onBlockedUserListOK(ArrayList<UserBlockDto> blockedUserLis);

  void onBlockedUserListError(String message);

  void onReportAbuseOK();

  void onReportAbuseError(String message);

}
