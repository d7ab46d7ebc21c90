/*
 * Captures ArrayList<ModelDto> as a runtime Type so Gson can decode the "Model" JSON array into
 * ModelDto objects.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.fleetdata.ModelDto;

import java.util.ArrayList;

class ModelsTypeToken extends TypeToken<ArrayList<ModelDto>> {
    final ModelsHandler owner;

    ModelsTypeToken(ModelsHandler owner) {
        super();
        this.owner = owner;
    }
}
