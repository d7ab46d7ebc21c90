/*
 * Describes one phone of a user: its number, device token, mobile OS, status and validation code,
 * mapped to JSON keys through Gson's @SerializedName. isMain() treats a missing flag as false, and
 * isValidated() reports true only for the VALIDATED status. equals() and hashCode() both use the
 * same six values and leave out _UID, so two phones with different UIDs but equal data count as
 * equal.
 */
package com.torderia.person2vehicle.data.model.phone;

import com.google.gson.annotations.SerializedName;
import com.torderia.person2vehicle.data.model.constant.MobileOS;
import com.torderia.person2vehicle.data.model.constant.PhoneStatus;

public class Phone {

	@SerializedName("_UID")
	private String _UID;
	@SerializedName("_Number")
	private String number;
	@SerializedName("_DeviceToken")
	private String deviceToken;
	@SerializedName("_IsMain")
	private Boolean isMain;
	@SerializedName("_MobileOS")
	private MobileOS mobileOS;
	@SerializedName("_Status")
	private PhoneStatus status;
	@SerializedName("_ValidationCode")
	private String validationCode;
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public Boolean isMain() {
		// A null flag reads as false, so callers can unbox the result without checking for null.
		return isMain==null ? Boolean.valueOf(false) : isMain;
	}
	
	public Boolean isValidated() {
		Boolean isValidated = false;
		
		// A null status gives false, because switching on a null enum throws NullPointerException;
		// only VALIDATED gives true.
		if (status != null) switch (status){
			case VALIDATED:
				isValidated = true;
		}
		
		return isValidated;
	}
	
	public void setIsMain(Boolean isMain) {
		this.isMain = isMain;
	}
	
	public MobileOS getMobileOS() {
		return mobileOS;
	}
	public void setMobileOS(MobileOS mobileOS) {
		this.mobileOS = mobileOS;
	}
	public PhoneStatus getStatus() {
		return status;
	}	
	public void setStatus(PhoneStatus status) {
		this.status = status;
	}
	public String getValidationCode() {
		return validationCode;
	}
	public void setValidationCode(String validationCode) {
		this.validationCode = validationCode;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;
		// instanceof is false for null and admits subclasses, so a subclass instance with the same
		// values also compares equal.
		if (obj!= null && obj instanceof Phone) {
			Phone phone = (Phone)obj;
			
			// && binds tighter than ||, so each group reads as (both null) || (both set && equal);
			// a null value against a non-null one makes the whole test false.
			if (((this.getNumber() == null && phone.getNumber() == null) ||
				 (this.getNumber() != null && phone.getNumber() != null) &&
				 (this.getNumber().equals(phone.getNumber()))) &&
				((this.getDeviceToken() == null && phone.getDeviceToken() == null) ||
				 (this.getDeviceToken() != null && phone.getDeviceToken() != null) &&
				 (this.getDeviceToken().equals(phone.getDeviceToken()))) &&
				((this.getMobileOS() == null && phone.getMobileOS() == null) ||
				 (this.getMobileOS() != null && phone.getMobileOS() != null) &&
				 (this.getMobileOS().equals(phone.getMobileOS()))) &&				
				((this.getStatus() == null && phone.getStatus() == null) ||
				 (this.getStatus() != null && phone.getStatus() != null) &&
				 (this.getStatus().equals(phone.getStatus()))) &&					 
				((this.getValidationCode() == null && phone.getValidationCode() == null) ||
				 (this.getValidationCode() != null && phone.getValidationCode() != null) &&
				 (this.getValidationCode().equals(phone.getValidationCode()))) &&				
				(this.isMain() == phone.isMain())) {
				isEquals=true;
			}
		}
		return isEquals;
	}
	
	@Override
	public int hashCode() {
		// Combines the same six fields that equals() checks, using the 31-multiplier pattern with
		// null counting as 0; for example, a number hashing to h and a null token start as h, then
		// 31*h.
		int result = number == null ? 0 : number.hashCode();
		result = 31 * result + (deviceToken == null ? 0 : deviceToken.hashCode());
		result = 31 * result + (mobileOS == null ? 0 : mobileOS.hashCode());
		result = 31 * result + (status == null ? 0 : status.hashCode());
		result = 31 * result + (validationCode == null ? 0 : validationCode.hashCode());
		// isMain() never returns null, so this call needs no null check, and a missing flag hashes
		// the same as false.
		result = 31 * result + isMain().hashCode();
		return result;
	}
	
	public String get_UID() {
		return _UID;
	}
	public void set_UID(String _uid) {
		this._UID = _uid;
	}
}
