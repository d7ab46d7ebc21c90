/*
 * Carries only a user's alias and avatar URL as a serializable pair, read and written through
 * plain getters and setters with no checks.
 */
package com.torderia.person2vehicle.data.model.user;

import java.io.Serializable;

public class UserPublicProfile implements Serializable {

	/* Constants */
	private static final long serialVersionUID = -959048418774394346L;

	/* Members */
	private String _Alias;

	private String _AvatarUrl;

	public String get_Alias() {
		return _Alias;
	}

	public void set_Alias(String _Alias) {
		this._Alias = _Alias;
	}

	public String get_AvatarUrl() {
		return _AvatarUrl;
	}

	public void set_AvatarUrl(String _AvatarUrl) {
		this._AvatarUrl = _AvatarUrl;
	}
}
