/*
 * Static helpers for reading and writing one private SharedPreferences file. Fixed keys cover the
 * doze hint flags and the subtitle opt-out, while the put methods accept any key. Every write
 * opens a fresh editor through edit() and finishes with apply(), so the in-memory value changes at
 * once and the disk write happens in the background. Reads of the fixed keys fall back to false
 * when the key is absent.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Public and not final, so reassigning it changes the key used by both getDontUseSubtitles and
     * setDontUseSubtitles.
     */
    public static String dontUseSubtitlesKey = "cast.dontusesubtitles";

    public static SharedPreferences getPrefs(Context context) {
        // Every helper here goes through this one file name; MODE_PRIVATE keeps the file readable
        // only by this app.
        return context.getSharedPreferences("com.garvelin.cast.prefs", Context.MODE_PRIVATE);
    }

    public static void removePref(Context context, String key) {
        SharedPreferences.Editor editor = edit(context);
        editor.remove(key);
        editor.apply();
    }

    public static boolean hasShowedDozeHint(Context context) {
        return getPrefs(context).getBoolean("cast.showed_doze_hint",false);
    }

    public static boolean hasShowedDozeMiniHint(Context context) {
        return getPrefs(context).getBoolean("cast.showed_doze_mini_hint",false);
    }

    public static void setShowedDozeHint(Context context,boolean value) {
        putBoolean(context, "cast.showed_doze_hint", value);
    }

    public static void setShowedDozeMiniHint(Context context,boolean value) {
        putBoolean(context, "cast.showed_doze_mini_hint", value);
    }

    public static boolean getDontUseSubtitles(Context context) {
        return getPrefs(context).getBoolean(dontUseSubtitlesKey,false);

    }

    public static void setDontUseSubtitles(Context context, boolean dontUse) {
        putBoolean(context, dontUseSubtitlesKey, dontUse);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = AppPreferences.edit(context);
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = AppPreferences.edit(context);
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        edit(context).putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        edit(context).putLong(key, value).apply();
    }


    /**
     * Returns a new editor on each call; changes made on it persist only after apply or commit is
     * called.
     */
    public static SharedPreferences.Editor edit(Context context) {
        return getPrefs(context).edit();
    }
}
