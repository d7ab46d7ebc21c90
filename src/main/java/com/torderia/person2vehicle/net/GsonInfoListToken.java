package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Type token used to deserialize a "GsonInfo" JSON array into a list. Keeps the generic list type
 * available at runtime for Gson, since type arguments are otherwise erased.
 */
class GsonInfoListToken extends TypeToken<ArrayList<GsonInfo>> {
}
