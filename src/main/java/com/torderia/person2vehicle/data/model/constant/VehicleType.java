/*
 * Four vehicle categories, with OTROS for the remaining kinds.
 */
package com.torderia.person2vehicle.data.model.constant;

public enum VehicleType {

    COCHE,
    INDUSTRIAL,
    MOTO,
    OTROS
}
