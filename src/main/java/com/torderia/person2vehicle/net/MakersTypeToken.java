/*
 * Captures ArrayList<MakeDto> as a runtime Type so Gson can turn the "Make" JSON array into typed
 * MakeDto objects.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.fleetdata.MakeDto;

import java.util.ArrayList;

class MakersTypeToken extends TypeToken<ArrayList<MakeDto>> {
    final MakersHandler owner;

    MakersTypeToken(MakersHandler owner) {
        super();
        this.owner = owner;
    }
}
