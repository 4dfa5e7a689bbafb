/*
 * Reads and writes settings in one private SharedPreferences file reached through the application
 * context. get reads from the map of all stored entries. put chooses the typed editor call from
 * the value's runtime class and saves with apply.
 */
package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.content.SharedPreferences;

import alvilin.cllpl.com.myapplication.application.RiderApplication;

/**
 * Typed values in one preferences file. get returns the stored value as the caller's type, or def
 * when the key is missing.
 */
public class SpUtil {
    private static final String FILE_NAME = "rider_config";

    private static SharedPreferences sp() {
        return RiderApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        Object value = sp().getAll().get(key);
        // The cast is unchecked, so a type mismatch shows up only where the caller uses the
        // result. For example, a key stored as the String "2" and read with the default 0 fails at
        // the caller, not here.
        return value == null ? def : (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double, is saved as its toString text and is read back as
            // a String.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
