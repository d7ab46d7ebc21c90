package com.torderia.person2vehicle.data.model.user;

import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

/**
 * Stores the connection between 2 users.
 * @apiviz.landmark
 * 
 */
public class ContactDto {

	
	/* Members */
	
	/**
	 * The unique key to identify the contact.
	 */
	private Long _ContactId;

	/**
	 * User main key whom saves the contact.
	 */
	private Long _UserKey;

	
	/**
	 * The user key whom is set as contact.
	 */	
	private Long _UserContactKey;

	/**
	 * The vehicle key of the contact.
	 */
	private Long _VehicleContactKey;	
	
	/* The user contact. */
	private UserDto _UserContact;
	
	/**
	 *  The vehicle which is stored by the user in his contact list.
	 */
	private VehicleDto _VehicleContact;
		
	/* Accessors */
	public Long get_ContactId() {
		return _ContactId;
	}

	public void set_ContactId(Long _ContactId) {
		this._ContactId = _ContactId;
	}

	public Long get_UserKey() {
		return _UserKey;
	}

	public void set_UserKey(Long _UserKey) {
		this._UserKey = _UserKey;
	}

	public Long get_UserContactKey() {
		return _UserContactKey;
	}

	public void set_UserContactKey(Long _UserContactKey) {
		this._UserContactKey = _UserContactKey;
	}

	public Long get_VehicleContactKey() {
		return _VehicleContactKey;
	}

	public void set_VehicleContactKey(Long _VehicleContactKey) {
		this._VehicleContactKey = _VehicleContactKey;
	}

	/**
	 * _UserContact and _UserContactKey are set separately and nothing here keeps them matching, so
	 * update both together.
	 */
	public UserDto get_UserContact() {
		return _UserContact;
	}

	public void set_UserContact(UserDto _UserContact) {
		this._UserContact = _UserContact;
	}

	/**
	 * _VehicleContact and _VehicleContactKey are independent too, so setting one leaves the other
	 * stale until it is set as well.
	 */
	public VehicleDto get_VehicleContact() {
		return _VehicleContact;
	}

	public void set_VehicleContact(VehicleDto _VehicleContact) {
		this._VehicleContact = _VehicleContact;
	}	
}
