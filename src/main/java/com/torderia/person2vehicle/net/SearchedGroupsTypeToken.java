/*
 * Subclasses TypeToken so Gson sees ArrayList<GroupChat> at runtime; it keeps the
 * SearchedGroupsHandler passed in.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.group.GroupChat;

import java.util.ArrayList;

class SearchedGroupsTypeToken extends TypeToken<ArrayList<GroupChat>> {
	final SearchedGroupsHandler	outer;

	SearchedGroupsTypeToken(final SearchedGroupsHandler handler) {
		outer = handler;
	}
}
