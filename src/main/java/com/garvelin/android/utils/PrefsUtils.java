package com.garvelin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class to work with preferences.
 */
public class PrefsUtils {
    /**
     * Get the shared preferences used by the utilities.
     * @param context for accessing preferences
     * @return the shared preferences.
     */
    public static SharedPreferences getPrefs(Context context){
        // Every helper shares this one private file name. Renaming it loses all stored values.
        return context.getSharedPreferences("com.garvelin.utils.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Sets a string for the given prefKey, applies the change after setting it.
     * @param context for accessing preferences
     * @param prefKey the key to store the value under
     * @param value the string to store
     */
    public static void putString(Context context, String prefKey, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(prefKey, value);
        // apply() writes to disk asynchronously, but the new value can be read back at once.
        editor.apply();
    }

    /**
     * Gets an editor for the preferences
     * @param context for accessing preferences
     * @return an editor for the shared preferences
     */
    public static SharedPreferences.Editor getEditor(Context context){
        // Each call returns a fresh editor that the caller must commit or apply.
        return getPrefs(context).edit();
    }
}
