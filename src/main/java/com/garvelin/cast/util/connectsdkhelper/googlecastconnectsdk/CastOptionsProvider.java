/*
 * Supplies the Cast framework's options from two static settings: a receiver app ID, which
 * defaults to the default media receiver, and a resume-saved-session flag, which stays false until
 * enabled. getCastOptions reads both fields each time it builds options, so the setters only take
 * effect if they are called before the framework asks for options.
 */
package com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    /**
     * Mutable and public, so any code can change it directly as well as through setReceiverAppId.
     */
    public static String receiverAppId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;

    /**
     * Starts false, and nothing shown sets it back once enableResumeSavedSession has run.
     */
    private static boolean resumeSavedSession;

    public static void enableResumeSavedSession() {
        resumeSavedSession = true;
    }

    public static void setReceiverAppId(String appId) {
        receiverAppId = appId;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // A null return supplies no extra session providers beyond the Cast one.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {

        // The receiver ID is the one set through setReceiverAppId. A running receiver app is never
        // relaunched, the reconnection service is always on, and no media options are set.
        return new CastOptions.Builder()
                .setReceiverApplicationId(receiverAppId)
                .setResumeSavedSession(resumeSavedSession)
                .setLaunchOptions(new LaunchOptions.Builder().setRelaunchIfRunning(false)
                        .build())
                .setEnableReconnectionService(true)
                .setCastMediaOptions(null)
                .build();
    }
}
