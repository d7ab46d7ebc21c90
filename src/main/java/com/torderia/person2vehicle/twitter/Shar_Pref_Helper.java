package com.torderia.person2vehicle.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes string values of one named SharedPreferences file. Writes are committed at
 * once, so a value written on one thread can be read right after on another.
 */
public class Shar_Pref_Helper {

	private SharedPreferences shprf;

	public Shar_Pref_Helper(String prefsName, Context context) {
		shprf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" for a key that was never written.
	 */
	public String Get_stringfrom_shprf(String key) {
		return shprf.getString(key, "");
	}

	public void Write_String(String key, String value) {
		shprf.edit().putString(key, value).commit();
	}

	public void Remove_Value(String key) {
		shprf.edit().remove(key).commit();
	}

	public boolean isExist(String key) {
		return shprf.contains(key);
	}
}
