package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Anonymous TypeToken subclass that keeps ArrayList<GsonInfo> for Gson to build the typed list.
 */
class NetUtil$80$2 extends TypeToken<ArrayList<GsonInfo>> {
	final NetUtil$80	outer;

	NetUtil$80$2(final NetUtil$80 handler) {
		outer = handler;
	}
}
