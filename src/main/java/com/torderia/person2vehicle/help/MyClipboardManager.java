/*
 * Puts a string on the system clipboard as a plain-text clip labelled "text", replacing whatever
 * the primary clip held.
 */
package com.torderia.person2vehicle.help;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies a chat message's text to the system clipboard.
 */
public class MyClipboardManager {

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
