/*
 * Two states, ACTIVE or INACTIVE, for a communication profile.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum CommunicationProfileStatus {

    ACTIVE,
    INACTIVE
}
