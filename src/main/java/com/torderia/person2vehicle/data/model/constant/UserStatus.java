/*
 * User lifecycle states; isActive is false only for DELETED or BANNED, so REQUESTED and null count
 * as active.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum UserStatus {

    REQUESTED,
    REGISTERED,
    DELETED,
    BANNED;

    public static boolean isActive(UserStatus p_userStatus) {
        return p_userStatus != DELETED && p_userStatus != BANNED;
    }
}
