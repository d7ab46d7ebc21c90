/*
 * Subclasses TypeToken so Gson can recover the generic ArrayList<UserBlockDto> type at runtime for
 * BlockedUsersHandler.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.user.UserBlockDto;

import java.util.ArrayList;

class BlockedUsersTypeToken extends TypeToken<ArrayList<UserBlockDto>> {
	final BlockedUsersHandler owner;

	BlockedUsersTypeToken(BlockedUsersHandler owner) {
		this.owner = owner;
	}
}
