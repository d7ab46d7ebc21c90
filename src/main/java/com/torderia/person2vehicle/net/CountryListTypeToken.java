/*
 * Captures ArrayList<CountryDto> as a Gson type for CountryListHandler; the handler argument is
 * ignored.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.geo.country.CountryDto;

import java.util.ArrayList;

class CountryListTypeToken extends TypeToken<ArrayList<CountryDto>> { CountryListTypeToken(CountryListHandler handler) {}
}
