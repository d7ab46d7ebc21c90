package com.torderia.person2vehicle.net;

import com.torderia.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Type token used to deserialize a "GsonInfo" JSON array into a list.
 */
class GsonInfoListToken extends TypeToken<ArrayList<GsonInfo>> {
}
