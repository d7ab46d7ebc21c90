/*
 * Reports group chat operations as OK/error pairs: creating a group, creating with an image or
 * background image, fetching details with members, inviting, notifying, and blocking or unblocking
 * a user. Every error method takes a String message; network failures use the inherited
 * FailureCallback methods.
 */
package com.torderia.person2vehicle.callback;

import com.torderia.person2vehicle.data.model.group.GroupChat;
import com.torderia.person2vehicle.data.model.group.GroupMember;

import java.util.ArrayList;

/**
 * Group chat group endpoint callbacks
 *
 */

public interface GroupCallback extends FailureCallback {
  void onCreateGroupOk(GroupChat group, Boolean response);

  void onCreateGroupError(String message);

  void onCreateGroupWithImageOk(String imageCall);

  void onCreateGroupWithImageError(String message);

  void onCreateGroupWithImageBackgroundOk(String imageUrl);

  void onCreateGroupWithImageBackgroundError(String message);

  void onGroupDetailOk(GroupChat group, ArrayList<GroupMember> members);

  void onGroupDetailError(String message);

  void onInviteGroupOk();

  void onInviteGroupError(String message);

  void onNotificateOk();

  void onNotificateError(String message);

  /**
   * Success echoes the id as a String.
   */
  void onBlockUserOk(String id);

  void onBlockUserError(String message);

  void onUnblockUserOk(String id);

  void onUnblockUserError(String message);
}
