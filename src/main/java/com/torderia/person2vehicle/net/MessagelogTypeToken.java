/*
 * Captures the generic type ArrayList<Messagelog> by subclassing TypeToken, and keeps a
 * ChatMessageLogHandler reference in owner.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.Messagelog;

import java.util.ArrayList;

class MessagelogTypeToken extends TypeToken<ArrayList<Messagelog>> {
	final ChatMessageLogHandler owner;

	MessagelogTypeToken(ChatMessageLogHandler owner) {
		this.owner = owner;
	}
}
