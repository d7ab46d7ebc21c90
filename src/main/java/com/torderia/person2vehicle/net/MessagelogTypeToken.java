package com.torderia.person2vehicle.net;

import com.torderia.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.Messagelog;

import java.util.ArrayList;

/**
 * The subclass captures ArrayList<Messagelog> so Gson builds typed Messagelog elements.
 */
class MessagelogTypeToken extends TypeToken<ArrayList<Messagelog>> {
	final MessagelogListHandler owner;

	MessagelogTypeToken(MessagelogListHandler owner) {
		this.owner = owner;
	}
}
