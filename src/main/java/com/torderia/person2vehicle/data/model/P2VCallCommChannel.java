/*
 * Describes one communication channel read from JSON, with Gson mapping each field from its
 * underscore-prefixed key. It carries a code, an id, a name and a locale text key, and its
 * accessors add no checks.
 */
package com.torderia.person2vehicle.data.model;

import com.google.gson.annotations.SerializedName;

public class P2VCallCommChannel {
	@SerializedName("_CommChannelCode")
	private String commChannelCode;
	/**
	 * The id is a primitive long, so an id missing from the JSON leaves 0 rather than null.
	 */
	@SerializedName("_P2VCallCommChannelId")
	private long p2vCallCommChannelId;
	@SerializedName("_Name")
	private String name;
	@SerializedName("_LocaleTextKey")
	private String localeTextKey;
	
	
	public String getCommChannelCode() {
		return commChannelCode;
	}
	public void setCommChannelCode(String commChannelCode) {
		this.commChannelCode = commChannelCode;
	}
	public long getP2vCallCommChannelId() {
		return p2vCallCommChannelId;
	}
	public void setP2vCallCommChannelId(long p2vCallCommChannelId) {
		this.p2vCallCommChannelId = p2vCallCommChannelId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLocaleTextKey() {
		return localeTextKey;
	}
	public void setLocaleTextKey(String localeTextKey) {
		this.localeTextKey = localeTextKey;
	}
}
