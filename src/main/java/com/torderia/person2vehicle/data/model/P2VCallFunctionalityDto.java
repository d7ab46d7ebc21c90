/*
 * Holds one functionality entry: its id, name, country code, functionality code, locale text key,
 * display order, and two further Long keys named as parent and response references. It declares no
 * constructor, and every field is a reference type, so each one starts null until it is set.
 */
package com.torderia.person2vehicle.data.model;

public class P2VCallFunctionalityDto {

  /**
   * _Order is a boxed Integer, so it is null when unset, and unboxing it, for example to compare
   * two entries, throws NullPointerException.
   */
  public Integer get_Order() {
    return _Order;
  }

  public void set_Order(Integer _Order) {
    this._Order = _Order;
  }

  public Long get_P2VCallFunctionalityId() {
    return _P2VCallFunctionalityId;
  }

  public void set_P2VCallFunctionalityId(Long _P2VCallFunctionalityId) {
    this._P2VCallFunctionalityId = _P2VCallFunctionalityId;
  }

  public String get_Name() {
    return _Name;
  }

  public void set_Name(String _Name) {
    this._Name = _Name;
  }

  public String get_CountryCode() {
    return _CountryCode;
  }

  public void set_CountryCode(String _CountryCode) {
    this._CountryCode = _CountryCode;
  }

  public String get_FunctionalityCode() {
    return _FunctionalityCode;
  }

  public void set_FunctionalityCode(String _FunctionalityCode) {
    this._FunctionalityCode = _FunctionalityCode;
  }

  public Long get_P2VCallFunctionalityParentKey() {
    return _P2VCallFunctionalityParentKey;
  }

  public void set_P2VCallFunctionalityParentKey(Long _P2VCallFunctionalityParentKey) {
    this._P2VCallFunctionalityParentKey = _P2VCallFunctionalityParentKey;
  }

  public String get_LocaleTextKey() {
    return _LocaleTextKey;
  }

  public void set_LocaleTextKey(String _LocaleTextKey) {
    this._LocaleTextKey = _LocaleTextKey;
  }

  public Long get_P2VCallFunctionalityResponseKey() {
    return _P2VCallFunctionalityResponseKey;
  }

  public void set_P2VCallFunctionalityResponseKey(Long _P2VCallFunctionalityResponseKey) {
    this._P2VCallFunctionalityResponseKey = _P2VCallFunctionalityResponseKey;
  }

  /**
   * These fields are declared after the accessors, and none of them is primitive, so a fresh
   * instance holds only nulls, including the id.
   */
  private String _Name;
	  private String _CountryCode;
	  private String _FunctionalityCode;
	  private Long _P2VCallFunctionalityParentKey;
	  private String _LocaleTextKey;
	  private Long _P2VCallFunctionalityResponseKey;
  private Integer _Order;
  private Long _P2VCallFunctionalityId;
}
