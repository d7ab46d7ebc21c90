package com.torderia.person2vehicle.net;

import com.torderia.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.GsonInfo;

import java.util.ArrayList;

/**
 * Type token for an ArrayList of GsonInfo that holds a reference to its GsonInfoListHandler.
 */
class GsonInfoListToken extends TypeToken<ArrayList<GsonInfo>>
{
    final GsonInfoListHandler outer;

    GsonInfoListToken(GsonInfoListHandler outer)
    {
        this.outer = outer;
    }
}
