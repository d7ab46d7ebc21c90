/*
 * Vehicle lifecycle states: active, inactive or deleted.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum VehicleStatus {

    ACTIVE,
    INACTIVE,
    DELETED
}
