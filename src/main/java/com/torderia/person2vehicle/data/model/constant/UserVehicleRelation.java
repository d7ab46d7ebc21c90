/*
 * How a user relates to a vehicle: OWNER or USER.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum UserVehicleRelation {

	OWNER,
	USER
}
