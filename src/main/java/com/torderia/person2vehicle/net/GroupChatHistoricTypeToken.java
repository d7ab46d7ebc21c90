/*
 * Subclasses TypeToken so Gson can recover the generic ArrayList<GroupChat> type at runtime for
 * GroupChatHistoricHandler.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.group.GroupChat;

import java.util.ArrayList;

class GroupChatHistoricTypeToken extends TypeToken<ArrayList<GroupChat>> {
	final GroupChatHistoricHandler owner;

	GroupChatHistoricTypeToken(GroupChatHistoricHandler owner) {
		this.owner = owner;
	}
}
