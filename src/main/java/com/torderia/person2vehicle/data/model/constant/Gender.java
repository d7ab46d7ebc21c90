/*
 * Gender values, with UNKNOWN for when none is given.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum Gender {

    MALE,
    FEMALE,
    UNKNOWN
}
