/*
 * Holds one vehicle's private record as plain data: identifiers, creation time, attached files,
 * registration date with its year, month and day parts, contact, company and insurance details,
 * equipment key lists, a confirmation flag and a user-vehicle relation. Every field is public, and
 * most fields have two accessor pairs that read and write the same field: an underscore-style
 * get_/set_ pair and a Pascal-style Get/Set pair. A value written through any route is therefore
 * seen through all the others. The only accessor with logic is SetRegDate, which also fills the
 * three registration-date part fields; every other setter stores its argument unchanged.
 */
package com.torderia.person2vehicle.data.model.vehicle;

import com.torderia.person2vehicle.data.model.constant.UserVehicleRelation;

import java.util.Calendar;
import java.util.Date;

public class VehiclePrivateDataDto
{
    /**
     * The wrapper-typed and array fields start as null until set, so readers must allow for absent
     * values.
     */
    public Long _VehiclePrivateDataId;
    public Long _VehicleBaseDataKey;
    public Date _Created;
    /**
     * Array fields hold the caller's array itself, because the getters and setters pass the
     * reference through without copying, so later changes to that array's elements show up here.
     */
    public VehicleFile[] _VehicleFiles;
    public Date _RegDate;
    /**
     * SetRegDate fills year, month and day together from the date, or each can be set on its own;
     * the month written by SetRegDate is zero-based.
     */
    public Integer _RegDateYear;
    public Integer _RegDateMonth;
    public Integer _RegDateDay;
    public String _MakeLogoUrl;
    public String _ContactSurname;
    public String _ContactName;
    public String _ContactPhone;
    public String _ContactEmail;
    /**
     * Age is kept as text, not a number, so no range or format is enforced here.
     */
    public String _Age;
    public String _CompanyName;
    public String _CompanyPhone;
    public String _CompanyEmail;
    public String _CompanyContactName;
    public String _InsuranceName;
    public String _InsuranceType;
    public Date _InsuranceExpirationDate;
    public Long[] _VehicleStandardEquipmentKeys;
    public Long[] _VehicleOptionalEquipmentKeys;
    /**
     * This is a primitive boolean, so unlike the other fields it starts as false rather than null.
     */
    public boolean _ConfirmCheck;

    public boolean is_ConfirmCheck() {
        return _ConfirmCheck;
    }

    public void set_ConfirmCheck(boolean _ConfirmCheck) {
        this._ConfirmCheck = _ConfirmCheck;
    }

    public Long get_VehiclePrivateDataId() {
        return _VehiclePrivateDataId;
    }

    public void set_VehiclePrivateDataId(Long _VehiclePrivateDataId) {
        this._VehiclePrivateDataId = _VehiclePrivateDataId;
    }

    public Date get_Created() {
        return _Created;
    }

    public void set_Created(Date _Created) {
        this._Created = _Created;
    }

    public VehicleFile[] get_VehicleFiles() {
        return _VehicleFiles;
    }

    public void set_VehicleFiles(VehicleFile[] _VehicleFiles) {
        this._VehicleFiles = _VehicleFiles;
    }

    public Date get_RegDate() {
        return _RegDate;
    }

    /**
     * Stores only the date: unlike SetRegDate, this leaves _RegDateYear, _RegDateMonth and
     * _RegDateDay as they were, so they can differ from this date until they are set separately.
     */
    public void set_RegDate(Date _RegDate) {
        this._RegDate = _RegDate;
    }

    public Integer get_RegDateYear() {
        return _RegDateYear;
    }

    /**
     * Stores the value as given with no range check, and neither this nor the other part setters
     * touch _RegDate.
     */
    public void set_RegDateYear(Integer _RegDateYear) {
        this._RegDateYear = _RegDateYear;
    }

    public Integer get_RegDateMonth() {
        return _RegDateMonth;
    }

    public void set_RegDateMonth(Integer _RegDateMonth) {
        this._RegDateMonth = _RegDateMonth;
    }

    public Integer get_RegDateDay() {
        return _RegDateDay;
    }

    public void set_RegDateDay(Integer _RegDateDay) {
        this._RegDateDay = _RegDateDay;
    }

    public String get_MakeLogoUrl() {
        return _MakeLogoUrl;
    }

    public void set_MakeLogoUrl(String _MakeLogoUrl) {
        this._MakeLogoUrl = _MakeLogoUrl;
    }

    public String get_ContactSurname() {
        return _ContactSurname;
    }

    public void set_ContactSurname(String _ContactSurname) {
        this._ContactSurname = _ContactSurname;
    }

    public String get_ContactName() {
        return _ContactName;
    }

    public void set_ContactName(String _ContactName) {
        this._ContactName = _ContactName;
    }

    public String get_ContactPhone() {
        return _ContactPhone;
    }

    public void set_ContactPhone(String _ContactPhone) {
        this._ContactPhone = _ContactPhone;
    }

    public String get_ContactEmail() {
        return _ContactEmail;
    }

    public void set_ContactEmail(String _ContactEmail) {
        this._ContactEmail = _ContactEmail;
    }

    public String get_Age() {
        return _Age;
    }

    public void set_Age(String _Age) {
        this._Age = _Age;
    }

    public String get_CompanyName() {
        return _CompanyName;
    }

    public void set_CompanyName(String _CompanyName) {
        this._CompanyName = _CompanyName;
    }

    public String get_CompanyPhone() {
        return _CompanyPhone;
    }

    public void set_CompanyPhone(String _CompanyPhone) {
        this._CompanyPhone = _CompanyPhone;
    }

    public String get_CompanyEmail() {
        return _CompanyEmail;
    }

    public void set_CompanyEmail(String _CompanyEmail) {
        this._CompanyEmail = _CompanyEmail;
    }

    public String get_CompanyContactName() {
        return _CompanyContactName;
    }

    public void set_CompanyContactName(String _CompanyContactName) {
        this._CompanyContactName = _CompanyContactName;
    }

    public String get_InsuranceName() {
        return _InsuranceName;
    }

    public void set_InsuranceName(String _InsuranceName) {
        this._InsuranceName = _InsuranceName;
    }

    public String get_InsuranceType() {
        return _InsuranceType;
    }

    public void set_InsuranceType(String _InsuranceType) {
        this._InsuranceType = _InsuranceType;
    }

    public Date get_InsuranceExpirationDate() {
        return _InsuranceExpirationDate;
    }

    public void set_InsuranceExpirationDate(Date _InsuranceExpirationDate) {
        this._InsuranceExpirationDate = _InsuranceExpirationDate;
    }

    public Long get_VehicleBaseDataKey() {
        return _VehicleBaseDataKey;
    }

    public void set_VehicleBaseDataKey(Long _VehicleBaseDataKey) {
        this._VehicleBaseDataKey = _VehicleBaseDataKey;
    }

    public Long[] get_VehicleStandardEquipmentKeys() {
        return _VehicleStandardEquipmentKeys;
    }

    public void set_VehicleStandardEquipmentKeys(Long[] _VehicleStandardEquipmentKeys) {
        this._VehicleStandardEquipmentKeys = _VehicleStandardEquipmentKeys;
    }

    public Long[] get_VehicleOptionalEquipmentKeys() {
        return _VehicleOptionalEquipmentKeys;
    }

    public void set_VehicleOptionalEquipmentKeys(Long[] _VehicleOptionalEquipmentKeys) {
        this._VehicleOptionalEquipmentKeys = _VehicleOptionalEquipmentKeys;
    }


    /**
     * The Pascal-style accessors start here; each reads or writes the same public field as the
     * matching underscore-style accessor above.
     */
    public Long GetVehiclePrivateDataId()
    {
        return _VehiclePrivateDataId;
    }
    public void SetVehiclePrivateDataId(Long p_VehiclePrivateDataId)
    {
        _VehiclePrivateDataId = p_VehiclePrivateDataId;
    }

    public Date GetCreated()
    {
        return _Created;
    }
    public void SetCreated(Date p_Created)
    {
        _Created = p_Created;
    }

    public VehicleFile[] GetVehicleFiles()
    {
        return _VehicleFiles;
    }
    public void SetVehicleFiles(VehicleFile[] p_VehicleFiles)
    {
        _VehicleFiles = p_VehicleFiles;
    }

    public Date GetRegDate()
    {
        return _RegDate;
    }
    /**
     * Stores the date and then splits it into year, month and day with a Calendar. For example, a
     * Date for 15 March 2020 gives _RegDateYear 2020, _RegDateMonth 2 and _RegDateDay 15. A null
     * argument is assigned to _RegDate first and then reaches Calendar.setTime, which throws on
     * null, so the part fields keep their old values.
     */
    public void SetRegDate(Date p_regDate)
    {
        _RegDate = p_regDate;
        // Calendar.getInstance uses the JVM's default time zone and locale, so the parts are those
        // of the date in that zone; the same instant can give a different day elsewhere.
        Calendar cal = Calendar.getInstance();
        cal.setTime(p_regDate);
        _RegDateYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, with January 0 and December 11, so this field is one less
        // than the usual month number.
        _RegDateMonth = cal.get(Calendar.MONTH);
        _RegDateDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    public Integer GetRegDateYear()
    {
        return _RegDateYear;
    }
    public void SetRegDateYear(Integer p_RegDateYear)
    {
        _RegDateYear = p_RegDateYear;
    }

    public Integer GetRegDateMonth()
    {
        return _RegDateMonth;
    }
    /**
     * Stores the value as given; months written by SetRegDate run from 0 to 11, and nothing here
     * converts or checks a value that follows another convention.
     */
    public void SetRegDateMonth(Integer p_RegDateMonth)
    {
        _RegDateMonth = p_RegDateMonth;
    }

    public Integer GetRegDateDay()
    {
        return _RegDateDay;
    }
    public void SetRegDateDay(Integer p_RegDateDay)
    {
        _RegDateDay = p_RegDateDay;
    }

    public String GetMakeLogoUrl()
    {
        return _MakeLogoUrl;
    }
    public void SetMakeLogoUrl(String p_MakeLogoUrl)
    {
        _MakeLogoUrl = p_MakeLogoUrl;
    }


    public String GetContactName() {
        return _ContactName;
    }
    public void SetContactName(String p_ContactName) {
        _ContactName = p_ContactName;
    }

    public String GetContactPhone() {
        return _ContactPhone;
    }
    public void SetContactPhone(String p_ContactPhone) {
        _ContactPhone = p_ContactPhone;
    }

    public String GetContactEmail() {
        return _ContactEmail;
    }
    public void SetContactEmail(String p_ContactEmail) {
        _ContactEmail = p_ContactEmail;
    }

    public String GetAge() {
        return _Age;
    }
    public void SetAge(String p_Age) {
        _Age = p_Age;
    }

    public String GetCompanyName() {
        return _CompanyName;
    }
    public void SetCompanyName(String p_CompanyName) {
        _CompanyName = p_CompanyName;
    }

    public String GetCompanyPhone() {
        return _CompanyPhone;
    }
    public void SetCompanyPhone(String p_CompanyPhone) {
        _CompanyPhone = p_CompanyPhone;
    }

    public String GetCompanyEmail() {
        return _CompanyEmail;
    }
    public void SetCompanyEmail(String p_CompanyEmail) {
        _CompanyEmail = p_CompanyEmail;
    }

    public String GetCompanyContactName() {
        return _CompanyContactName;
    }
    public void SetCompanyContactName(String p_CompanyContactName) {
        _CompanyContactName = p_CompanyContactName;
    }


    public String GetInsuranceName() {
        return _InsuranceName;
    }
    public void SetInsuranceName(String p_InsuranceName) {
        _InsuranceName = p_InsuranceName;
    }

    public String GetInsuranceType() {
        return _InsuranceType;
    }
    public void SetInsuranceType(String p_InsuranceType) {
        _InsuranceType = p_InsuranceType;
    }

    public Date GetInsuranceExpirationDate() {
        return _InsuranceExpirationDate;
    }
    public void SetInsuranceExpirationDate(Date p_InsuranceExpirationDate) {
        _InsuranceExpirationDate = p_InsuranceExpirationDate;
    }

    public Long GetVehicleBaseDataKey() {
        return _VehicleBaseDataKey;
    }
    public void SetVehicleBaseDataKey(Long p_BaseDataKey) {
        _VehicleBaseDataKey = p_BaseDataKey;
    }

    public Long[] GetVehicleStandardEquipmentKeys() {
        return _VehicleStandardEquipmentKeys;
    }
    /**
     * Keeps the caller's array reference, as the underscore-style setter does; an empty or null
     * array is stored as is.
     */
    public void SetVehicleStandardEquipmentKeys(Long[] p_StandardEquipmentKeys) {
        _VehicleStandardEquipmentKeys = p_StandardEquipmentKeys;
    }

    public Long[] GetVehicleOptionalEquipmentKeys() {
        return _VehicleOptionalEquipmentKeys;
    }
    public void SetVehicleOptionalEquipmentKeys(Long[] p_OptionalEquipmentKeys) {
        _VehicleOptionalEquipmentKeys = p_OptionalEquipmentKeys;
    }

    /**
     * This field has only the underscore-style accessor pair; the field it reads is declared after
     * these methods, which Java allows for instance fields.
     */
    public UserVehicleRelation get_UserVehicleRelation() {
        return _UserVehicleRelation;
    }

    public void set_UserVehicleRelation(UserVehicleRelation _UserVehicleRelation) {
        this._UserVehicleRelation = _UserVehicleRelation;
    }
    public UserVehicleRelation _UserVehicleRelation;
}
