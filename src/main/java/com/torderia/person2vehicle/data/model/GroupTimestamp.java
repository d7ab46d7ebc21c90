/*
 * Pairs a timestamp with a vehicle key; both public Long fields start null.
 */
package com.torderia.person2vehicle.data.model;

public class GroupTimestamp {
    public Long timestamp;
    public Long vehicleKey;

}
