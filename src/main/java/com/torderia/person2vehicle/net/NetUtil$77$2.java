package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Anonymous TypeToken subclass that keeps ArrayList<GsonInfo> for Gson to build the typed list.
 */
class NetUtil$77$2 extends TypeToken<ArrayList<GsonInfo>> {
	final NetUtil$77	outer;

	NetUtil$77$2(final NetUtil$77 handler) {
		outer = handler;
	}
}
