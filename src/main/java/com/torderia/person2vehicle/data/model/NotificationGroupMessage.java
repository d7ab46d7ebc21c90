/*
 * Pairs a group chat key with a message count; both primitives start at 0.
 */
package com.torderia.person2vehicle.data.model;

public class NotificationGroupMessage {
    public long groupChatKey;
    public int messages;
}
