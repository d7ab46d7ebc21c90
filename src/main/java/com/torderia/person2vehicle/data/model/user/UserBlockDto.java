package com.torderia.person2vehicle.data.model.user;

/**
 * Store a blocked user for a user.
 * @apiviz.landmark
 *
 */
public class UserBlockDto {

	/* Members */

	/**
	 * The unique key to identify the user block.
	 */
	private Long _UserBlockId;

	/**
	 * The user key whom sets the block.
	 */
	private Long _UserKey;

	/**
	 * The user key of the blocked user.
	 */
	private Long _BlockedUserKey;

	/* The blocked user. */
	private UserDto _BlockedUser;

	/* Accessors */

	public UserDto get_BlockedUser() {
		return _BlockedUser;
	}

	/**
	 * _BlockedUser and _BlockedUserKey are set independently and nothing here keeps them in step,
	 * so when one changes, set the other too.
	 */
	public void set_BlockedUser(UserDto _BlockedUser) {
		this._BlockedUser = _BlockedUser;
	}

	public Long get_UserBlockId() {
		return _UserBlockId;
	}

	public void set_UserBlockId(Long _UserBlockId) {
		this._UserBlockId = _UserBlockId;
	}

	public Long get_UserKey() {
		return _UserKey;
	}

	public void set_UserKey(Long _UserKey) {
		this._UserKey = _UserKey;
	}

	public Long get_BlockedUserKey() {
		return _BlockedUserKey;
	}

	public void set_BlockedUserKey(Long _BlockedUserKey) {
		this._BlockedUserKey = _BlockedUserKey;
	}

}
