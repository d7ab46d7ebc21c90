/*
 * Captures the generic type ArrayList<ContactOptionDto> for Gson deserialization; the handler
 * argument is accepted and not stored.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.data.model.user.contactoption.ContactOptionDto;

import java.util.ArrayList;

class ContactOptionByNameTypeToken extends TypeToken<ArrayList<ContactOptionDto>> { ContactOptionByNameTypeToken(ContactOptionByNameHandler handler) {}
}
