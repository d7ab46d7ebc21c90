/*
 * Captures the generic type ArrayList<GsonInfo> in a TypeToken subclass so Gson can build GsonInfo
 * items; it keeps a reference to the image handler.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class MessagelogImageGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
    final MessagelogImageHandler handler;

    MessagelogImageGsonInfoTypeToken(MessagelogImageHandler handler) {
        this.handler = handler;
    }
}
