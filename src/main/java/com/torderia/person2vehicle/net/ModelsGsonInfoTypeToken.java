/*
 * Supplies Gson with the generic type ArrayList<GsonInfo>, which erasure would otherwise lose, for
 * ModelsHandler's GsonInfo array.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

class ModelsGsonInfoTypeToken extends TypeToken<ArrayList<GsonInfo>> {
    final ModelsHandler owner;

    ModelsGsonInfoTypeToken(ModelsHandler owner) {
        super();
        this.owner = owner;
    }
}
