package com.torderia.person2vehicle.data.model.user;

import java.io.Serializable;

/**
 * Extra contact data of a user (the _XtraContactData array of UserXtraDto). Serializable so that
 * writing a UserXtraDto holding it does not fail.
 */
public class XtraContactData implements Serializable {
}
