/*
 * The two mobile operating systems the model distinguishes.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum MobileOS {

    ANDROID,
    IOS
}
