package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Keeps the generic list type available at runtime for Gson, since type
 * arguments are otherwise erased.
 */
 class GsonInfoListToken extends TypeToken<ArrayList<GsonInfo>> {
    final NetUtil$18 outer;

    /**
     * Each instance is bound to one NetUtil$18 handler, set once at construction.
     */
    GsonInfoListToken(final NetUtil$18 outer) {
        this.outer = outer;
    }

    /**
     * Used by the handlers that are not NetUtil$18; outer stays null.
     */
    GsonInfoListToken() {
        this(null);
    }
}
