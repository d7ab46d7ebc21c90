/*
 * Captures ArrayList<String> as a runtime Type so Gson can decode the "privacyGroup" array into
 * strings.
 */
package com.torderia.person2vehicle.net;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class MyProfilePrivacyTypeToken extends TypeToken<ArrayList<String>> {
    final MyProfilePrivacyHandler owner;

    MyProfilePrivacyTypeToken(MyProfilePrivacyHandler owner) {
        super();
        this.owner = owner;
    }
}
