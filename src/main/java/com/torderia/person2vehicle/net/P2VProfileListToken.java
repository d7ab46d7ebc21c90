package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.P2VCallProfile;

import java.util.ArrayList;

/**
 * Keeps the generic list type available at runtime for Gson, since type
 * arguments are otherwise erased.
 */
 class P2VProfileListToken extends TypeToken<ArrayList<P2VCallProfile>> {
    final GsonInfoListHandler outer;

    /**
     * Each instance is tied to one GsonInfoListHandler, passed in by the creator and never
     * reassigned.
     */
    P2VProfileListToken(final GsonInfoListHandler outer) {
        this.outer = outer;
    }
}
