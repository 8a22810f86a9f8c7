/*
 * Static facade that routes logging, analytics events, exception reports and app-level lookups to
 * a single AppHost registered through setHost. Most methods read the shared static host field, so
 * setHost must run before them. logMessage, logEvent and logException do nothing while it is
 * unset, whereas the others dereference it and would throw NullPointerException. initialize then
 * uses the host's Application to set up PermissionUtils, UiUtils and UrlCache, in that order. The
 * package name is looked up once and cached in a second static field.
 */
package com.garvelin.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import unnamed.UrlCache;

public class AppSupport {
    /**
     * Shared by every static method; null until setHost runs, and replaced outright by any later
     * setHost call.
     */
    private static AppHost host;
    private static String packageName;

    /**
     * getHost, getInstance, getAppHost and getApplicationInstance all return this same field
     * unchanged, so they are interchangeable.
     */
    public static AppHost getHost() {
        return host;
    }

    public static AppHost getInstance() {
        return host;
    }

    public static AppHost getAppHost() {
        return host;
    }

    public static AppHost getApplicationInstance() {
        return host;
    }

    public static void log(String message) {
        logMessage(message);
    }

    /**
     * Joins the parts as label, colon, value1, spaced colon, value2; for example ("size", "3",
     * "4") logs "size: 3 : 4".
     */
    public static void logValues(String label, String value1, String value2) {
        logMessage(label + ": " + value1 + " : " + value2);
    }

    public static void reportException(Throwable exception) {
        logException(exception);
    }

    /**
     * Falls back to the host's Application when context is null, which requires a host to be set.
     * The first non-null result is cached, and from then on the context argument is ignored. If
     * both contexts are null, null is returned and nothing is cached.
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            context = getHost().getApplication();
        }
        if (packageName == null && context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public static void logTiming(long startTime, long endTime, String timingName, String timingLabel) {
        String str = "Timing - " + timingName + ": " + (endTime - startTime) + " - " + timingLabel;
    }

    public static void setHost(AppHost appHost) {
        host = appHost;
    }

    /**
     * Passes the original message, not a prefixed one, to the host; with no host set the call is a
     * no-op.
     */
    public static void logMessage(String message) {
        String str = "Logging: " + message;
        AppHost appHost = host;
        if (appHost != null) {
            appHost.log(message);
        }
    }

    public static void logEvent(String str, String action, String label) {
        if (PermissionUtils.isDebug()) {
            String str2 = "Event " + str + " : " + action + " : " + label;
        }
        AppHost appHost = host;
        if (appHost != null) {
            appHost.logEvent(str, action, label);
        }
    }

    public static void logEventMap(String event, HashMap<String, String> params) {
        if (PermissionUtils.isDebug()) {
            String str = "Event " + event + " : " + params;
        }
        // Unlike logEvent, this has no null check, so host must already be set.
        host.logEventWithParams(event, params);
    }

    public static void logNumericEvent(String eventName, Map<String, Number> values) {
        if (PermissionUtils.isDebug()) {
            String str = "Event " + eventName + " : " + values;
        }
        getHost().logNumericEvent(eventName, values);
    }

    public static void logException(Throwable exception) {
        AppHost appHost = host;
        if (appHost != null) {
            appHost.logException(exception);
        }
    }

    public static File getCacheDir2() {
        return getHost().getApplication().getCacheDir();
    }

    public static void sendEvent(String key, Map<String, String> params) {
        getHost().logEventWithParams(key, params);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // A result of 0 is the library's success code; any other result counts as unavailable and
        // is logged.
        boolean available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
        if (!available) {
            logMessage("User does not have Google Play Services");
        }
        return available;
    }

    public static String getVersion() {
        return host.getBuildType();
    }

    public static Resources getResources2() {
        return getHost().getApplication().getResources();
    }

    /**
     * Requires setHost first, since both later steps read the host's Application.
     */
    public static void initialize() {
        PermissionUtils.initialize();
        UiUtils.isTablet(host.getApplication());
        UrlCache.init(host.getApplication());
    }

    // Supplied by the hosting application
    public interface AppHost {
        boolean isLoggedIn();

        boolean isTrialActive();

        String getAppName();

        Executor getExecutor();

        String getBuildType();

        String getPreference(String key);

        String getStringOrDefault(String resId, boolean fail);

        String getBrowserUserAgent();

        String getInstallId();

        long getStartTime();

        Application getApplication();

        void logNumericEvent(String event, Map<String, Number> values);

        void onActivityReady(Activity activity);

        String getLocale();

        boolean isDebug();

        void logException(Throwable exception);

        boolean isPremium();

        String getConfigValue(String key);

        void showActivityDialog(Activity activity, ActionCallback runnable);

        void log(String message);

        void logEvent(String category, String action, String label);

        void logEventWithParams(String key, Map<String, String> params);

        String getProperty(String key);

        String getAndroidId();

        String getInstallerName();

        String getFlavor();

        boolean isOnline();

        Context getContext();

        Context getCurrentContext();

        boolean shouldBypassProxy();
    }

    // Run by the host once the activity's dialog is answered
    public interface ActionCallback {
        void run();
    }
}
