/*
 * Captures the generic type ArrayList<GroupMessage> in a TypeToken subclass, so Gson can build
 * GroupMessage items from the "GroupMessages" array.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.group.GroupMessage;

import java.util.ArrayList;

class HistoricGroupMessageTypeToken extends TypeToken<ArrayList<GroupMessage>> {
	final HistoricGroupMessageHandler	outer;

	HistoricGroupMessageTypeToken(final HistoricGroupMessageHandler handler) {
		outer = handler;
	}
}
