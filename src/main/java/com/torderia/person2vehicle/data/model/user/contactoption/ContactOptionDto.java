/*
 * Holds one contact option as a mutable record of an id, a name and a logo URL, each written and
 * read through paired accessors that store values as given, with no checks.
 */
package com.torderia.person2vehicle.data.model.user.contactoption;

public class ContactOptionDto
{
	private Long _ContactOptionId;

	private String _Name;
	private String _LogoUrl;

	public Long GetId() {
		return _ContactOptionId;
	}

	public void SetId( Long p_id ) {
		_ContactOptionId = p_id;
	}

	public void SetName( String p_value ) {
		_Name = p_value;
	}

	public String GetName() {
		return _Name;
	}

	public String GetLogoUrl() {
		return _LogoUrl;
	}

	public void SetLogoUrl( String p_LogoUrl ) {
		this._LogoUrl = p_LogoUrl;
	}

}
