package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.group.GroupMessage;

import java.util.ArrayList;

/**
 * Anonymous TypeToken subclass that keeps ArrayList<GroupMessage> for Gson to build the typed
 * list.
 */
class NetUtil$77$1 extends TypeToken<ArrayList<GroupMessage>> {
	final NetUtil$77	outer;

	NetUtil$77$1(final NetUtil$77 handler) {
		outer = handler;
	}
}
