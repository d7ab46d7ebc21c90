/*
 * Three account states: active, locked or deleted.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum UserGupStatus {

    ACTIVE,
    LOCKED,
    DELETED
}
