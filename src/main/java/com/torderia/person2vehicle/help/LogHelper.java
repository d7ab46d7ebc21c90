/*
 * Writes debug-level messages with a null tag and an "[INFO] " prefix.
 */
package com.torderia.person2vehicle.help;

public class LogHelper {

    public static void Log(String text) {
        android.util.Log.d(null, "[INFO] " + text);
    }
}
