/*
 * Groups Messagelog entries under one chat key; the list stays null until assigned.
 */
package com.torderia.person2vehicle.data.model;

import java.util.ArrayList;

public class NotificationMessage {
    public long chatKey;
    public ArrayList<Messagelog> message;
}
