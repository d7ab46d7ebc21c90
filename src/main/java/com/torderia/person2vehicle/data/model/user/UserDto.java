package com.torderia.person2vehicle.data.model.user;

import com.torderia.person2vehicle.data.model.constant.PhoneStatus;
import com.torderia.person2vehicle.data.model.constant.UserStatus;
import com.torderia.person2vehicle.data.model.phone.Phone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Stores the private information for the registered users of the service.
 * @apiviz.landmark
 * 
 */
public class UserDto implements Serializable{
	
	/* Constants */
	private static final long serialVersionUID = 5480334644021375732L;
	
	/* Members */
	

	/** The unique key to identify the user. */
	private Long _UserId;
	
	/** The unique key to identify extra user information. */
	private Long _UserXtraKey;
	
	/** Alias for the user to show */
	private String _Alias;
	
	/** User password */
	private String _Pass;
	
	/** Temporal password for change-password operation */
	private String _TempPass;
	
	/** User birth day */
	private Integer _BirthDay;
	
	/** User birth month */
	private Integer _BirthMonth;
	
	/** User birth year */
	private Integer _BirthYear;
	
	/**
	 * Combination for the birth fields including day, month and year.
	 */
	private Date _BirthDate;
	
	/** Email of the user. */
	private String _Email;
	
	/** Email validation field. */
	private Boolean _ValidatedEmail;

	/** User avatar url */
	private String _AvatarUrl;
		
	/** User status. */
	private UserStatus _UserStatus;
	
	/** Status changed. */
	private Date _StatusDate;
	
	/** True if you accept to get advices from the company. */
	private Boolean _PrivacyCheck1;
	
	/** True if you accept to get commercial publicity from the company. */
	private Boolean _PrivacyCheck2 = false;
	
	/** True if you accept the user privacy policy. */
	private Boolean _PrivacyCheck3;

	/** The user's locale for the country */
	private String _Locale;	
	
	/**
	 * Set of owner vehicles by the user.
	 */
	private Long[] _VehicleOwnerKeys;
	
	/**
	 * Set of vehicles in use by the user.
	 */
	private Long[] _VehicleUserKeys;
	
	/** 
	 * Set of vehicles the user has whether his own or to driver. 
	 */
	private Long[] _VehicleAllKeys;
	
	/** 
	 * Set of publish fields. 
	 */
	private String[] _PublicProperties;
	
	/** approved phone numbers used both for security and to ask for support */
	private ArrayList<Phone> _Phones;
	
	/* Accessors */
	public Long get_UserId() {
		return _UserId;
	}

	public void set_UserId(Long _UserId) {
		this._UserId = _UserId;
	}
	
	public Long get_UserXtraKey() {
		return _UserXtraKey;
	}

	public void set_UserXtraKey(Long _UserXtraKey) {
		this._UserXtraKey = _UserXtraKey;
	}

	public String get_Locale() {
		return _Locale;
	}

	public void set_Locale(String _Locale) {
		this._Locale = _Locale;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes alter this user's phones.
	 */
	public ArrayList<Phone> get_Phones() {
		return _Phones;
	}

	/**
	 * Null when there are no phones or none is flagged main.
	 */
	public String get_Main_Phone_Number() {
		Phone mainPhone = getMainPhone();
		return mainPhone==null ? null : mainPhone.getNumber(); 
	}
	
	/**
	 * Returns the first phone in list order whose flag is true, and a null flag counts as false.
	 * With two flagged phones the earlier one wins.
	 */
	public Phone getMainPhone() {
		if (_Phones!=null) {
			for (Phone phone : _Phones) {
				if (phone.isMain()) {
					return phone;
				}
			}
		}
		return null;
	}

	/**
	 * Always returns a new list, empty when there are no phones. Phones with a null status are
	 * skipped because the constant is the receiver of equals.
	 */
	public ArrayList<Phone> getValidatedPhones() {
		ArrayList<Phone> validatedPhones = new ArrayList<Phone>();
		
		if (_Phones != null) {
			for (Phone phone : _Phones) {
				if (PhoneStatus.VALIDATED.equals(phone.getStatus())) {
					validatedPhones.add(phone);
				}
			}
		}
		return validatedPhones;
	}
	
	/**
	 * Matches by number, not by object: every phone with that number becomes main and all others
	 * are cleared. A null mainPhone or an empty list changes nothing, and a number that matches no
	 * phone clears every flag.
	 */
	public void setMainPhone(Phone mainPhone) {
		if (mainPhone!=null && _Phones!=null && !_Phones.isEmpty()) {
			for (Phone phone : _Phones) {
				if (phone.getNumber()!=null && phone.getNumber().equals(mainPhone.getNumber())) {
					phone.setIsMain(true);
				} else {
					phone.setIsMain(false);
				}
			}
		}
	}
	
	/**
	 * Marks only the first phone whose number matches, then stops. Returns false for a null or
	 * empty list, or when nothing matches.
	 */
	public boolean setPhoneValidated(String phoneNumber) {
		boolean isPhoneValidated = false;
		
		if (_Phones!=null && !_Phones.isEmpty()) {
			for (Phone phone : _Phones) {
				// Stored phones must have non-null numbers, since equals is called on each one's
				// number.
				if (phone.getNumber().equals(phoneNumber)) {
					phone.setStatus(PhoneStatus.VALIDATED);
					isPhoneValidated=true;
					break;
				} 
			}
		}
		
		return isPhoneValidated;
	}
	
	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void set_Phones(ArrayList<Phone> phones) {
		this._Phones = phones;
	}	

	public String get_Alias() {
		return _Alias;
	}

	public void set_Alias(String _Alias) {
		this._Alias = _Alias;
	}

	public String get_Pass() {
		return _Pass;
	}

	public void set_Pass(String _Pass) {
		this._Pass = _Pass;
	}

	public String get_TempPass() {
		return _TempPass;
	}

	public void set_TempPass(String _TempPass) {
		this._TempPass = _TempPass;
	}

	public Date get_BirthDate() {
		return _BirthDate;
	}

	public void set_BirthDate(Date _BirthDate) {
		this._BirthDate = _BirthDate;
	}

	public Integer get_BirthDay() {
		return _BirthDay;
	}

	public void set_BirthDay(Integer _BirthDay) {
		this._BirthDay = _BirthDay;
	}

	public Integer get_BirthMonth() {
		return _BirthMonth;
	}

	public void set_BirthMonth(Integer _BirthMonth) {
		this._BirthMonth = _BirthMonth;
	}

	public Integer get_BirthYear() {
		return _BirthYear;
	}

	public void set_BirthYear(Integer _BirthYear) {
		this._BirthYear = _BirthYear;
	}
	
	public String get_Email() {
		return _Email;
	}
	
	public void set_Email(String _Email) {
		this._Email = _Email;
	}
	
	public Boolean get_ValidatedEmail() {
		return _ValidatedEmail;
	}

	public void set_ValidatedEmail(Boolean _ValidatedEmail) {
		this._ValidatedEmail = _ValidatedEmail;
	}
	
	public String get_AvatarUrl() {
		return _AvatarUrl;
	}

	public void set_AvatarUrl(String _AvatarUrl) {
		this._AvatarUrl = _AvatarUrl;
	}

	public UserStatus get_UserStatus() {
		return _UserStatus;
	}

	public void set_UserStatus(UserStatus _UserStatus) {
		this._UserStatus = _UserStatus;
	}

	public Date get_StatusDate() {
		return _StatusDate;
	}

	public void set_StatusDate(Date _StatusDate) {
		this._StatusDate = _StatusDate;
	}

	public Boolean get_PrivacyCheck1() {
		return _PrivacyCheck1;
	}

	public void set_PrivacyCheck1(Boolean _PrivacyCheck1) {
		this._PrivacyCheck1 = _PrivacyCheck1;
	}

	/**
	 * Starts as false, while the other two privacy checks start null.
	 */
	public Boolean get_PrivacyCheck2() {
		return _PrivacyCheck2;
	}

	public void set_PrivacyCheck2(Boolean _PrivacyCheck2) {
		this._PrivacyCheck2 = _PrivacyCheck2;
	}

	public Boolean get_PrivacyCheck3() {
		return _PrivacyCheck3;
	}

	public void set_PrivacyCheck3(Boolean _PrivacyCheck3) {
		this._PrivacyCheck3 = _PrivacyCheck3;
	}

	/**
	 * The key arrays are returned and stored as they are, so edits through them change this user.
	 */
	public Long[] get_VehicleOwnerKeys() {
		return _VehicleOwnerKeys;
	}

	public void set_VehicleOwnerKeys(Long[] _VehicleOwnerKeys) {
		this._VehicleOwnerKeys = _VehicleOwnerKeys;
	}

	public Long[] get_VehicleUserKeys() {
		return _VehicleUserKeys;
	}

	public void set_VehicleUserKeys(Long[] _VehicleUserKeys) {
		this._VehicleUserKeys = _VehicleUserKeys;
	}
	
	public Long[] get_VehicleAllKeys() {
		return _VehicleAllKeys;
	}

	public void set_VehicleAllKeys(Long[] _VehicleAllKeys) {
		this._VehicleAllKeys = _VehicleAllKeys;
	}

	public String[] get_PublicProperties() {
		return _PublicProperties;
	}

	public void set_PublicProperties(String[] _PublicProperties) {
		this._PublicProperties = _PublicProperties;
	}

}
