/*
 * String constants for two permission names, identical to those in Group.
 */
package com.torderia.person2vehicle.data.model.constant;

public class Permission {

    public static final String COUNTRY_ADMIN = "country_admin";
    public static final String REPORT_MANAGER = "report_manager";
}
