/*
 * This sync sets the id before returning, where the library's sync works in the background;
 * getOpenUDID gives null until sync has run.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Replacement for the OpenUDID library: one random id for the device, kept in the app's
 * SharedPreferences so that every launch gives the same one.
 */
public class OpenUDID_manager {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String s_openUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        s_openUDID = prefs.getString(KEY, null);
        if (s_openUDID == null) {
            s_openUDID = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, s_openUDID).commit();
        }
    }

    public static String getOpenUDID() {
        return s_openUDID;
    }
}
