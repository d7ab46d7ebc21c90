package com.torderia.person2vehicle.data.model.user;

/**
 * Pairs two user keys with a free-text reason; nothing here requires the keys to differ or to be
 * non-null.
 */
public class UserAbuseDto {

	/* Members */

	/**
	 * The unique key to identify the user abuse.
	 */
	private Long _UserAbuseId;

	/**
	 * The user key performing the abuse.
	 */
	private Long _UserKey;
	
	/**
	 * The user key suffering the abuse.
	 */	
	private Long _UserAbuseKey;

	/**
	 * The reason for the abuse.
	 */
	private String _Reason;	
	
	/* Accessors */
	public Long get_UserAbuseId() {
		return _UserAbuseId;
	}

	public void set_UserAbuseId(Long _UserAbuseId) {
		this._UserAbuseId = _UserAbuseId;
	}

	public Long get_UserKey() {
		return _UserKey;
	}

	public void set_UserKey(Long _UserKey) {
		this._UserKey = _UserKey;
	}

	public Long get_UserAbuseKey() {
		return _UserAbuseKey;
	}

	public void set_UserAbuseKey(Long _UserAbuseKey) {
		this._UserAbuseKey = _UserAbuseKey;
	}

	public String get_Reason() {
		return _Reason;
	}

	public void set_Reason(String _Reason) {
		this._Reason = _Reason;
	}
}
