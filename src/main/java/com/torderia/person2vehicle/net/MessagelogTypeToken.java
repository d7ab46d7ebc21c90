package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.Messagelog;

import java.util.ArrayList;

/**
 * The subclass captures ArrayList<Messagelog> so Gson builds typed Messagelog elements.
 */
class MessagelogTypeToken extends TypeToken<ArrayList<Messagelog>> {
	final NetUtil$7 owner;

	MessagelogTypeToken(NetUtil$7 owner) {
		this.owner = owner;
	}
}
