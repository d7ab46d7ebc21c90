/*
 * Captures ArrayList<VersionDto> as a runtime Type so Gson can decode the "Version" JSON array
 * into VersionDto objects.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.fleetdata.VersionDto;

import java.util.ArrayList;

class VersionsTypeToken extends TypeToken<ArrayList<VersionDto>> {
    final VersionsHandler owner;

    VersionsTypeToken(VersionsHandler owner) {
        super();
        this.owner = owner;
    }
}
