/*
 * Holds a locale id, a country key and a language as three strings. Other classes get read-only
 * getters, because every setter here is private.
 */
package com.torderia.person2vehicle.data.model.locale;

public class LocaleDto {

    /* Members */
    private String _LocaleId;
    private String _CountryKey;
    private String _Language;

    /* Accessors */
    public String GetLocaleId() {
        return _LocaleId;
    }
    /**
     * Private, so code outside this class cannot assign the locale id through this method.
     */
    private void SetLocaleId(String p_localeId) {
        this._LocaleId = p_localeId;
    }

    public String GetCountryKey() {
        return _CountryKey;
    }
    private void SetCountryKey(String p_country) {
        this._CountryKey = p_country;
    }

    public String GetLanguage() {
        return _Language;
    }
    private void SetLanguage(String p_language) {
        this._Language = p_language;
    }
}
