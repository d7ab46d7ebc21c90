package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Type token so Gson decodes an ArrayList whose elements are GsonInfo.
 */
class NetUtil$19$1 extends TypeToken<ArrayList<GsonInfo>> {
    final NetUtil$19 outer;

    NetUtil$19$1(NetUtil$19 handler) {
        super();
        this.outer = handler;
    }
}
