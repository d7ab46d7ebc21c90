/*
 * Phone states: three validation stages plus SLEEP and AWAKE.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum PhoneStatus {

    VALIDATED,
    NOT_VALIDATED,
    SENT_VALIDATION,
    SLEEP,
    AWAKE
}
