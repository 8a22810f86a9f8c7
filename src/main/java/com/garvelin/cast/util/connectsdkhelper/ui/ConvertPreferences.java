/*
 * Keeps a remembered choice about converting a video as two boolean keys in the app's shared
 * preferences. showConvertDialog calls the listener at once when either key is set; otherwise it
 * shows a dialog with an always-do-this option, stores the answer and then calls the listener.
 * Convert leads to listener.onStopped and don't convert to listener.onStarted. The other static
 * methods read or write the same two keys for other callers.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.AlwaysDoThisDialog;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;

import unnamed.StringResources;

public class ConvertPreferences {
    private static final String PLAYLIST_CONVERT_ALWAYS = "ts.convert.always";
    private static final String PLAYLIST_DONT_CONVERT_ALWAYS = "ts.dont.convert.always";

    public static void showConvertDialog(final Activity dialogActivity, final RouteListener listener) {
        final SharedPreferences prefs = AppPreferences.getPrefs(dialogActivity);
        // Convert-always is checked first, so if both keys are true the convert path wins.
        if (readConvertAlwaysPref(prefs)) {
            listener.onStopped();
        } else if (readDontConvertAlways(prefs)) {
            listener.onStarted();
        } else {
            AlwaysDoThisDialog.AlwaysDoThisDialogBuilder builder = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(dialogActivity);
            builder.setTitle(StringResources.ts_video_convert_dialog_title);
            builder.setPositiveButton(StringResources.ts_video_convert_dialog_convert_button, new AlwaysDoThisDialog.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean checked) {
                    // With the option unchecked both keys are written false, clearing any
                    // remembered choice, so the dialog comes back next time.
                    writeConvertChoice(prefs, checked, true, false);
                    listener.onStopped();
                }
            });

            builder.setNegativeButton(StringResources.ts_video_convert_dialog_dont_convert_button, new AlwaysDoThisDialog.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean checked) {
                    writeConvertChoice(prefs, checked, false, true);
                    listener.onStarted();
                }
            });
            builder.setMessageRes(StringResources.ts_convert_dialog_message);

            // When the activity is no longer alive no dialog appears and the listener is not
            // called at all.
            if (UiUtils.isActivityAlive(dialogActivity)) {
                builder.show();
            }
        }
    }

    /**
     * Always stores the choice as remembered; passing false for both clears what was stored.
     */
    public static void saveConvertChoice(Context context, boolean convertVideo, boolean dontConvertVideo) {
        writeConvertChoice(AppPreferences.getPrefs(context), true, convertVideo, dontConvertVideo);
    }

    public static boolean isConvertAlways(Context context) {
        return readConvertAlwaysPref(AppPreferences.getPrefs(context));
    }

    private static boolean readConvertAlways(SharedPreferences prefs) {
        return prefs.getBoolean(PLAYLIST_CONVERT_ALWAYS, false);
    }

    private static boolean readDontConvertAlways(SharedPreferences prefs) {
        return prefs.getBoolean(PLAYLIST_DONT_CONVERT_ALWAYS, false);
    }

    /**
     * Each key becomes true only when its choice and dontAskAgain are both true, e.g. (true, true,
     * false) stores convert-always true and dont-convert false; apply saves in the background.
     */
    private static void writeConvertChoice(SharedPreferences prefs, boolean dontAskAgain, boolean convertVideo, boolean dontConvertVideo) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PLAYLIST_DONT_CONVERT_ALWAYS, dontConvertVideo && dontAskAgain);
        editor.putBoolean(PLAYLIST_CONVERT_ALWAYS, convertVideo && dontAskAgain);
        editor.apply();
    }

    public static boolean isDontConvertAlways(Context context) {
        return readDontConvertAlways(AppPreferences.getPrefs(context));
    }

    /**
     * Same lookup as isConvertAlways.
     */
    public static boolean isConvertAlwaysEnabled(Context context) {
        return readConvertAlwaysPref(AppPreferences.getPrefs(context));
    }

    private static boolean readConvertAlwaysPref(SharedPreferences prefs) {
        return readConvertAlways(prefs);
    }
}
