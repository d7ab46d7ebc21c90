/*
 * Carries one vehicle's registration, owner and user keys, status, phone and extra keys as a
 * mutable record whose fields are all public and also reachable through accessors. SetStatus is
 * the only path that stamps _StatusDate, which it does through the private _SetStatusDate.
 * SetRegLicensePlate builds the plate from the country code and registration code already stored,
 * so those two must be set before it is called.
 */
package com.torderia.person2vehicle.data.model.vehicle;

import com.torderia.person2vehicle.data.model.constant.VehicleStatus;
import com.torderia.person2vehicle.data.model.constant.VehicleType;
import com.torderia.person2vehicle.data.model.phone.Phone;

import java.util.Date;

public class VehicleDto
{
	public Long _VehicleId;

	public Long _UserKey;
	public String _CountryCode;
	public String _RegCode;
	public String _RegLicensePlate;
	public String _VehicleAvatarUrl;
	public VehicleStatus _Status;
	public VehicleType _Type;
	/**
	 * Only _SetStatusDate, called from SetStatus, writes this; assigning _Status directly through
	 * the public field leaves the date unchanged.
	 */
	public Date _StatusDate;
	/**
	 * Arrays are stored and returned by reference, so a caller that changes an element after
	 * SetPublicProperties or set_P2VCallProfileKeys also changes this object.
	 */
	public String[] _PublicProperties;
	public Phone _Phone;
	public Long _VehicleXtraKey;
	public Long _VehiclePrivateDataKey;
	public String _UserAlias;
	public Long _CurrentUserKey;
	public Long[] _P2VCallProfileKeys;

	public Long get_CurrentUserKey() {
		return _CurrentUserKey;
	}

	public void set_CurrentUserKey( Long _CurrentUserKey ) {
		this._CurrentUserKey = _CurrentUserKey;
	}

	public Long GetId() {
		return _VehicleId;
	}

	public String get_UserAlias() {
		return _UserAlias;
	}

	public void set_UserAlias( String _UserAlias ) {
		this._UserAlias = _UserAlias;
	}

	public Long[] get_P2VCallProfileKeys() {
		return _P2VCallProfileKeys;
	}

	public void set_P2VCallProfileKeys( Long[] _P2VCallProfileKeys ) {
		this._P2VCallProfileKeys = _P2VCallProfileKeys;
	}

	public void SetId( Long p_id ) {
		_VehicleId = p_id;
	}

	public Long GetUserKey() {
		return _UserKey;
	}

	public void SetUserKey( Long p_userKey ) {
		_UserKey = p_userKey;
	}

	public String GetCountryCode() {
		return _CountryCode;
	}

	public void SetCountryCode( String p_countryCode ) {
		_CountryCode = p_countryCode;
	}

	public String GetRegCode() {
		return _RegCode;
	}

	public void SetRegCode( String p_regCode ) {
		_RegCode = p_regCode;
	}

	public String GetRegLicensePlate() {
		return _RegLicensePlate;
	}

	/**
	 * Concatenates the stored parts, so "ES" and "1234ABC" give "ES1234ABC". A null part is
	 * written as the text "null", and later changes to either part are not reflected until this is
	 * called again.
	 */
	public void SetRegLicensePlate() {
		_RegLicensePlate = _CountryCode + _RegCode;
	}

	public String GetAvatarUrl() {
		return _VehicleAvatarUrl;
	}

	public void SetAvatarUrl( String p_avatarUrl ) {
		_VehicleAvatarUrl = p_avatarUrl;
	}

	public VehicleStatus GetStatus() {
		return _Status;
	}

	public void SetStatus( VehicleStatus p_status ) {
		// Compares by reference, so setting the status it already has keeps the old date, while
		// any change, including to or from null, stamps the current time.
		if ( _Status != p_status ) {
			_Status = p_status;
			_SetStatusDate( new Date() );
		}
	}

	public Date GetStatusDate() {
		return _StatusDate;
	}

	private void _SetStatusDate( Date p_statusDate ) {
		_StatusDate = p_statusDate;
	}

	public String[] GetPublicProperties() {
		return _PublicProperties;
	}

	public void SetPublicProperties( String[] p_publicProperties ) {
		_PublicProperties = p_publicProperties;
	}

	public Phone GetPhone() {
		return _Phone;
	}

	public void SetPhone( Phone p_Phone ) {
		_Phone = p_Phone;
	}

	public Long GetVehicleXtraKey() {
		return _VehicleXtraKey;
	}

	public void SetVehicleXtraKey( Long p_vehicleXtraKey ) {
		_VehicleXtraKey = p_vehicleXtraKey;
	}

	public Long GetVehiclePrivateDataKey() {
		return _VehiclePrivateDataKey;
	}

	public void SetVehiclePrivateDataKey( Long p_vehiclePrivateDataKey ) {
		_VehiclePrivateDataKey = p_vehiclePrivateDataKey;
	}

	public VehicleType GetType() {
		return _Type;
	}

	public void SetType( VehicleType p_Type ) {
		_Type = p_Type;
	}

}
