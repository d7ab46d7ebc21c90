/*
 * Captures ArrayList<GsonInfo> as a Gson type for GroupBlockUserHandler, keeping the creating
 * handler in outer.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class GroupBlockUserGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
	final GroupBlockUserHandler	outer;

	GroupBlockUserGsonInfoTypeToken(final GroupBlockUserHandler handler) {
		outer = handler;
	}
}
