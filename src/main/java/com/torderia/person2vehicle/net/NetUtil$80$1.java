package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.group.GroupMember;

import java.util.ArrayList;

/**
 * Anonymous TypeToken subclass that keeps ArrayList<GroupMember> for Gson to build the typed list.
 */
class NetUtil$80$1 extends TypeToken<ArrayList<GroupMember>> {
	final NetUtil$80	outer;

	NetUtil$80$1(final NetUtil$80 handler) {
		outer = handler;
	}
}
