/*
 * Subclasses TypeToken so Gson sees ArrayList<GsonInfo> at runtime; it keeps the
 * SendGroupMessageHandler that creates it.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class SendGroupMessageGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
	final SendGroupMessageHandler	outer;

	SendGroupMessageGsonInfoTypeToken(final SendGroupMessageHandler handler) {
		outer = handler;
	}
}
