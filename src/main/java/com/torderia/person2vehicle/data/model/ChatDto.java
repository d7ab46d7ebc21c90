/*
 * Serializable holder for one chat's identifiers: the chat id, user, vehicle-user, vehicle and
 * default-vehicle keys, a receiver registration code, both parties' phone numbers and an array of
 * user keys. Every field starts null and is read and written only through its plain getter and
 * setter pair, which add no checks.
 */
package com.torderia.person2vehicle.data.model;

import java.io.Serializable;

public class ChatDto implements Serializable {
	private Long _ChatId;
	public Long get_ChatId() {
		return _ChatId;
	}
	public void set_ChatId(Long _ChatId) {
		this._ChatId = _ChatId;
	}

	public String get_ReceiverRegCode() {
		return _ReceiverRegCode;
	}
	public void set_ReceiverRegCode(String _ReceiverRegCode) {
		this._ReceiverRegCode = _ReceiverRegCode;
	}

	public Long get_UserKey() {
		return _UserKey;
	}
	public void set_UserKey(Long _UserKey) {
		this._UserKey = _UserKey;
	}

	public Long get_VehicleUserKey() {
		return _VehicleUserKey;
	}
	public void set_VehicleUserKey(Long _VehicleUserKey) {
		this._VehicleUserKey = _VehicleUserKey;
	}

	public Long get_VehicleKey() {
		return _VehicleKey;
	}
	public void set_VehicleKey(Long _VehicleKey) {
		this._VehicleKey = _VehicleKey;
	}

	public String get_UserPhoneNumber() {
		return _UserPhoneNumber;
	}
	public void set_UserPhoneNumber(String _UserPhoneNumber) {
		this._UserPhoneNumber = _UserPhoneNumber;
	}

	public String get_VehiclePhoneNumber() {
		return _VehiclePhoneNumber;
	}
	public void set_VehiclePhoneNumber(String _VehiclePhoneNumber) {
		this._VehiclePhoneNumber = _VehiclePhoneNumber;
	}

	public Long get_DefaultVehicleKey() {
		return _DefaultVehicleKey;
	}
	public void set_DefaultVehicleKey(Long _DefaultVehicleKey) {
		this._DefaultVehicleKey = _DefaultVehicleKey;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes a caller makes to its elements show
	 * up in this object.
	 */
	public Long[] get_UsersKey() {
		return _UsersKey;
	}
	public void set_UsersKey(Long[] _UsersKey) {
		this._UsersKey = _UsersKey;
	}

	/**
	 * The fields are declared after the accessors, which Java allows, since members can be used
	 * before their declaration.
	 */
	private String _ReceiverRegCode;
	private Long _UserKey;
	private Long _VehicleUserKey;
	private Long _VehicleKey;
	private String _UserPhoneNumber;
	private String _VehiclePhoneNumber;
	private Long _DefaultVehicleKey;
	private Long[] _UsersKey;
}
