package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Anonymous TypeToken subclass that keeps ArrayList<GsonInfo> for Gson to build the typed list.
 */
class NetUtil$76$1 extends TypeToken<ArrayList<GsonInfo>> {
	final NetUtil$76	outer;

	NetUtil$76$1(final NetUtil$76 handler) {
		outer = handler;
	}
}
