/*
 * Subclasses TypeToken so Gson sees ArrayList<GsonInfo> for the reason pairs; the handler argument
 * is ignored.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class UnsubscribedReasonListTypeToken extends TypeToken<ArrayList<GsonInfo>> { UnsubscribedReasonListTypeToken(UnsubscribedReasonListHandler handler) {}
}
