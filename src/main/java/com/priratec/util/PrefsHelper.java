/*
 * Reads and writes the app's default SharedPreferences through AppState's application context,
 * looking the preferences up again on every call.
 */
package com.priratec.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsHelper {

    private PrefsHelper() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() makes the value visible to readers at once but writes it to disk asynchronously.
        prefs().edit().putBoolean(key, value).apply();
    }
}
