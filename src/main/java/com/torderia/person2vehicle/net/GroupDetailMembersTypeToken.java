/*
 * Captures ArrayList<GroupMember> as a Gson type for GroupDetailHandler, keeping the creating
 * handler in outer.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.group.GroupMember;

import java.util.ArrayList;

class GroupDetailMembersTypeToken extends TypeToken<ArrayList<GroupMember>> {
	final GroupDetailHandler	outer;

	GroupDetailMembersTypeToken(final GroupDetailHandler handler) {
		outer = handler;
	}
}
