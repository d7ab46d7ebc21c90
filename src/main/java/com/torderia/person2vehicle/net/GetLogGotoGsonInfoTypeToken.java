/*
 * Captures ArrayList<GsonInfo> as a Gson type; the GetLogGotoResponseHandler argument is ignored.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class GetLogGotoGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
    GetLogGotoGsonInfoTypeToken(GetLogGotoResponseHandler outer) {
    }
}
