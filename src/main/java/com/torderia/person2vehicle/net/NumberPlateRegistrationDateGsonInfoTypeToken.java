/*
 * Captures the generic type ArrayList<GsonInfo> in a TypeToken subclass, so Gson can build a list
 * of GsonInfo from a JSON array.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class NumberPlateRegistrationDateGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> { NumberPlateRegistrationDateGsonInfoTypeToken(NumberPlateRegistrationDateHandler handler) {}
}
