/*
 * Holds one country's settings as a mutable bean of nullable wrapper fields, with no constructor
 * logic, so every value stays null until its setter runs; instances can be ordered by ISO code
 * through compareTo.
 */
package com.torderia.person2vehicle.data.model.geo.country;

public class CountryDto {

    private Long _CountryId;
    private String _Iso3166;
    private Boolean _ErasePersonalData;
    private String _LocaleTextKey;
    private String _Currency;
    /**
     * Float stores a binary approximation, so a cost such as 0.1 is not held exactly.
     */
    private Float _OneSmsCost;
    private Float _OneMailCost;
    private String _Name;

    /**
     * Orders by ISO code using String.compareTo, e.g. "DE" against "FR" gives 'D' minus 'F' = -2.
     * The class does not declare Comparable, so sorting code has to call this directly, and a null
     * code on either side throws NullPointerException.
     */
    public int compareTo(CountryDto p_CountryDto) {
        return _Iso3166.compareTo(p_CountryDto.GetIso3166());
    }

    public String GetIso3166() {
        return _Iso3166;
    }

    public void SetIso3166(String p_Iso3166) {
        this._Iso3166 = p_Iso3166;
    }

    public Boolean GetErasePersonalData() {
        return _ErasePersonalData;
    }

    public void SetErasePersonalData(Boolean erasePersonalData) {
        this._ErasePersonalData = erasePersonalData;
    }

    public String GetLocaleTextKey() {
        return _LocaleTextKey;
    }

    public void SetLocaleTextKey(String localeTextKey) {
        this._LocaleTextKey = localeTextKey;
    }

    public String GetCurrency() {
        return _Currency;
    }

    public void SetCurrency(String currency) {
        this._Currency = currency;
    }

    public Float GetOneSmsCost() {
        return _OneSmsCost;
    }

    public void SetOneSmsCost(Float oneSmsCost) {
        this._OneSmsCost = oneSmsCost;
    }

    public Float GetOneMailCost() {
        return _OneMailCost;
    }

    public void SetOneMailCost(Float oneMailCost) {
        this._OneMailCost = oneMailCost;
    }

    public String GetName() {
        return _Name;
    }

    public void SetName(String name) {
        this._Name = name;
    }

    public Long GetCountryId() {
        return _CountryId;
    }

    public void SetCountryId(Long countryId) {
        this._CountryId = countryId;
    }

}
