package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Anonymous TypeToken subclass that keeps ArrayList<GsonInfo> for Gson to build the typed list.
 */
class NetUtil$79$1 extends TypeToken<ArrayList<GsonInfo>> {
	final NetUtil$79	outer;

	NetUtil$79$1(final NetUtil$79 handler) {
		outer = handler;
	}
}
