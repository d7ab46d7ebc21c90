/*
 * Subclasses Gson's TypeToken so getType() yields the full ArrayList<GsonInfo> type, which erasure
 * would otherwise lose.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class BlockContactTypeToken extends TypeToken<ArrayList<GsonInfo>> {
	final BlockContactHandler owner;

	BlockContactTypeToken(BlockContactHandler owner) {
		this.owner = owner;
	}
}
