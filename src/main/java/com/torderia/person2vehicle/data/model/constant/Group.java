/*
 * String constants for two group names; Permission holds identical values.
 */
package com.torderia.person2vehicle.data.model.constant;

public class Group {

    public static final String COUNTRY_ADMIN = "country_admin";
    public static final String REPORT_MANAGER = "report_manager";
}
