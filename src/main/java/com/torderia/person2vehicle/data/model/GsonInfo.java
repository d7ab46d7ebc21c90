package com.torderia.person2vehicle.data.model;

import java.io.Serializable;

/**
 * One entry of the server's "GsonInfo" array, {"_Name":"ok|error|ko","_Value":"text"}. Also the
 * item of the unsubscribe reason list, where _Name is the reason id and _Value its label.
 */
public class GsonInfo implements Serializable {

	private String _Name;
	private String _Value;

	public String get_Name() {
		return _Name;
	}

	public void set_Name(String _Name) {
		this._Name = _Name;
	}

	public String get_Value() {
		return _Value;
	}

	public void set_Value(String _Value) {
		this._Value = _Value;
	}
}
