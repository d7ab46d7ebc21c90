/*
 * Holds extra details for a user: name, surname, phone number, gender, country ISO code, postcode,
 * creation and update dates, an email validation token, other emails, an unsubscribe reason and
 * contact-method entries. Every member is a plain field reached through a getter and setter that
 * store or return values as given, with no checks or defaults. The class is Serializable.
 */
package com.torderia.person2vehicle.data.model.user;

import com.torderia.person2vehicle.data.model.constant.Gender;

import java.io.Serializable;
import java.util.Date;

public class UserXtraDto implements Serializable{

	/* Constants */
	private static final long serialVersionUID = 2358835738385949341L;

	
	/* Members */
	private Long _UserXtraId;
	
	/* User's main phone */
	private String _PhoneNumber;
	
	/* User's name */
	private String _Name;
	
	/* User's surname */
	private String _Surname;

	/* Creation date */
	private Date _Created;

	/* Last update date */
	private Date _Updated;
	
	/* User's gender */
	private Gender _Gender;
	
	/* User's country ISO code */
	private String _CountryIsoCode;

	/* User's postcode */
	private String _Postcode;
	
	/* Validation code for email */
	private String _EmailValidationToken;
	
	/* Other emails from the user */
	private String[] _AditionalEmails;

	private String _UnsubscribedReason;
	
	/* Various contact-info methods list */
	private XtraContactData[] _XtraContactData;

	/* Accessors */
	public Long get_UserXtraId() {
		return _UserXtraId;
	}

	public void set_UserXtraId(Long _UserXtraId) {
		this._UserXtraId = _UserXtraId;
	}

	public String get_PhoneNumber() {
		return _PhoneNumber;
	}

	public void set_PhoneNumber(String _PhoneNumber) {
		this._PhoneNumber = _PhoneNumber;
	}

	public String get_Name() {
		return _Name;
	}

	public void set_Name(String _Name) {
		this._Name = _Name;
	}

	public String get_Surname() {
		return _Surname;
	}

	public void set_Surname(String _Surname) {
		this._Surname = _Surname;
	}
	
	public Date get_Created() {
		return _Created;
	}

	/**
	 * Date is mutable and is stored as passed, so a caller that later changes that Date also
	 * changes this object's value.
	 */
	public void set_Created(Date _Created) {
		this._Created = _Created;
	}

	public Date get_Updated() {
		return _Updated;
	}

	public void set_Updated(Date _Updated) {
		this._Updated = _Updated;
	}
	
	public Gender get_Gender() {
		return _Gender;
	}

	public void set_Gender(Gender _Gender) {
		this._Gender = _Gender;
	}

	/**
	 * The name says country, but this reads _CountryIsoCode; set_Country writes the same field.
	 */
	public String get_Country() {
		return _CountryIsoCode;
	}

	public void set_Country(String _Country) {
		this._CountryIsoCode = _Country;
	}

	public String get_Postcode() {
		return _Postcode;
	}

	public void set_Postcode(String _Postcode) {
		this._Postcode = _Postcode;
	}

	public String get_EmailValidationToken() {
		return _EmailValidationToken;
	}

	public void set_EmailValidationToken(String _EmailValidationToken) {
		this._EmailValidationToken = _EmailValidationToken;
	}

	/**
	 * Returns the stored array itself, so a change a caller makes to its elements shows up in this
	 * object.
	 */
	public String[] get_AditionalEmails() {
		return _AditionalEmails;
	}

	public void set_AditionalEmails(String[] _AditionalEmails) {
		this._AditionalEmails = _AditionalEmails;
	}

	public String get_UnsubscribedReason() {
		return _UnsubscribedReason;
	}

	public void set_UnsubscribedReason(String _UnsubscribedReason) {
		this._UnsubscribedReason = _UnsubscribedReason;
	}

	/**
	 * As with the emails, the array is shared rather than copied, and it stays null until it is
	 * set.
	 */
	public XtraContactData[] get_XtraContactData() {
		return _XtraContactData;
	}

	public void set_XtraContactData(XtraContactData[] _XtraContactData) {
		this._XtraContactData = _XtraContactData;
	}
}
