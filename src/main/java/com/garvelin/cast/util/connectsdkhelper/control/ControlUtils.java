/*
 * Builds Glide thumbnail requests carrying the headers a source needs, and shows the battery
 * warning dialog while a doze flag is stored. Thumbnail requests to the StreamServer for YouTube
 * videos get a fixed User-Agent. All other requests borrow the host browser's User-Agent and the
 * cookie string the host returns for the URL.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.cast.util.connectsdkhelper.ui.BatteryWarnings;

import java.util.concurrent.Executors;

import unnamed.StreamServer;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class ControlUtils {

    public static GlideUrl createThumbnailRequest(String url, final boolean ytvideo) {
        LazyHeaders.Builder imageRequestBuilder = new LazyHeaders.Builder();
        // A match on either the server URL prefix or the local URL prefix marks the image as
        // served by StreamServer.
        boolean mediaServerUrl = url.startsWith(StreamServer.getServerUrl()) || url.startsWith(StreamServer.getLocalUrl());
        if (mediaServerUrl && ytvideo) {
            imageRequestBuilder.addHeader("User-Agent", "ibthumbnailrequest");
        } else {
            String userAgent = AppSupport.getHost().getBrowserUserAgent();
            // A null User-Agent or an empty cookie leaves that header out rather than sending an
            // empty value.
            if (userAgent != null) {
                imageRequestBuilder.addHeader("User-Agent", userAgent);
            }
            String cookie = AppSupport.getHost().getStringOrDefault(url, true);
            if (!TextUtils.isEmpty(cookie)) {
                imageRequestBuilder.addHeader("Cookie", cookie);
            }
        }
        return new GlideUrl(url, imageRequestBuilder.build());
    }

    public static void showDozeWarningIfNeeded(final Activity activity) {
        boolean showNotification =
                AppPreferences.getPrefs(activity)
                        .getBoolean("pref_doze_while_playing", false);
        if (showNotification) {
            AppSupport.logEvent("idle_mode_warning",
                    "dialog_show_attempt", null);
            //Increment
            AppPreferences.putInt(activity, "pref_count_doze_while_playing",
                    AppPreferences.getPrefs(activity).getInt("pref_count_doze_while_playing", 0) + 1);
            // Each attempt adds one to the stored count, so the first display stores 1. The flag
            // is removed only on dismiss, so the warning shows again on later calls until then.
            BatteryWarnings.showBatteryWarning(activity, true, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppPreferences.removePref(activity, "pref_doze_while_playing");
                }
            });
        }
    }

    static {
        Executors.newCachedThreadPool();
    }
}
