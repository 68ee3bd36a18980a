/*
 * Wraps one private SharedPreferences file, opened once per Preference object, with getters that
 * give defaults for unset keys and setters that write in the background.
 */
package com.telmelix.funny_face.photoeditor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer and boolean settings kept in the app's SharedPreferences.
 */
public class Preference {
    private static final String PREFS_NAME = "photo_editor_prefs";
    private final SharedPreferences prefs;

    public Preference(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when the key is unset.
     */
    public Integer getInteger(String key) {
        return prefs.getInt(key, 0);
    }

    public void setInteger(String key, int value) {
        // apply() updates memory at once and writes the file asynchronously, so a get straight
        // after a set sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Returns false when the key is unset.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
