/*
 * Captures ArrayList<GsonInfo> as a Gson type for GroupUnblockUserHandler, keeping the creating
 * handler in outer.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class GroupUnblockUserGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
	final GroupUnblockUserHandler	outer;

	GroupUnblockUserGsonInfoTypeToken(final GroupUnblockUserHandler handler) {
		outer = handler;
	}
}
