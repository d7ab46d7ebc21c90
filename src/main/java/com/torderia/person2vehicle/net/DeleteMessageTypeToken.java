/*
 * Subclasses Gson's TypeToken so getType() keeps the generic ArrayList<GsonInfo> type despite
 * erasure.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class DeleteMessageTypeToken extends TypeToken<ArrayList<GsonInfo>> {
	final DeleteMessageHandler owner;

	DeleteMessageTypeToken(DeleteMessageHandler owner) {
		this.owner = owner;
	}
}
