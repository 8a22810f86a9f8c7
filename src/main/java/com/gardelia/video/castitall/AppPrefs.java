/*
 * Wraps the app's single named SharedPreferences file with typed put helpers, each of which
 * applies one value asynchronously. The first getPreferences call in the process also converts a
 * stored user-agent id from int to long. Every other method here goes through getPreferences, so
 * that conversion runs before any read or write made through this class.
 */
package com.gardelia.video.castitall;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * Process-wide flag, set before the check so the conversion is attempted at most once per
     * process.
     */
    private static boolean migrated = false;

    public static SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences appSettings = context.getSharedPreferences("com.gardelia.video.castitall.app_settings", 0);
        if (!migrated) {
            migrated = true;
            // Older versions stored the user agent id as an int; convert it to a long once
            Object uaID = appSettings.getAll().get("webvideo.browser.useragent.id");
            // Only an Integer value is converted; a missing value or one already stored as a long
            // is left as is. After conversion, getLong reads of this key no longer hit a
            // ClassCastException from a stored int.
            if (uaID != null && (uaID instanceof Integer)) {
                SharedPreferences.Editor edit = appSettings.edit();
                edit.remove("webvideo.browser.useragent.id").apply();
                edit.putLong("webvideo.browser.useragent.id", (long) ((Integer) uaID).intValue()).apply();
            }
        }
        return appSettings;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = edit2(context);
        edit.putInt(key, value);
        edit.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = edit2(context);
        edit.putLong(key, value);
        edit.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = edit2(context);
        edit.putString(key, value);
        edit.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = edit2(context);
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean contains(Context context, String keyCapture) {
        return getPreferences(context).contains(keyCapture);
    }

    public static SharedPreferences.Editor edit2(Context context) {
        return getPreferences(context).edit();
    }

    public static void remove2(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
