/*
 * Package-private enum of three insurance kinds, visible only inside this package.
 */
package com.torderia.person2vehicle.data.model.constant;

enum InsuranceType {

    TODO_RIESGO,
    TERCEROS,
    FRANQUICIA
}
