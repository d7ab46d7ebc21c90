package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.group.GroupChat;

import java.util.ArrayList;

/**
 * Anonymous TypeToken subclass that keeps ArrayList<GroupChat> for Gson to build the typed list.
 */
class NetUtil$81$1 extends TypeToken<ArrayList<GroupChat>> {
	final NetUtil$81	outer;

	NetUtil$81$1(final NetUtil$81 handler) {
		outer = handler;
	}
}
