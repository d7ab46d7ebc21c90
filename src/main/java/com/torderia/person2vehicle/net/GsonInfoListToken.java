package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Keeps the generic list type available at runtime for Gson, since type
 * arguments are otherwise erased.
 */
 class GsonInfoListToken extends TypeToken<ArrayList<GsonInfo>> {
    final GsonInfoListHandler outer;

    /**
     * Each instance is bound to one GsonInfoListHandler, set once at construction.
     */
    GsonInfoListToken(final GsonInfoListHandler outer) {
        this.outer = outer;
    }

    /**
     * Used by the handlers that are not GsonInfoListHandler; outer stays null.
     */
    GsonInfoListToken() {
        this(null);
    }
}
