/*
 * Static helpers in three groups: SDK and build flags, permission checks with their result
 * handling, and device and package utilities. The SDK flags are final and fixed when the class
 * loads. The debug flag is filled by initialize and the version label is cached on first use. A
 * permission request started here, or by the caller, comes back through handlePermissionResult,
 * which picks the texts, shows a dialog when needed and reports to a PermissionCallback. Many
 * public methods are aliases that delegate to a single implementation.
 */
package com.garvelin.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Platform flags (SDK levels, debug build), permission checks and requests, and small helpers
 * about the app package (version, store page, battery, logs).
 */
public class PermissionUtils {
    /**
     * Read once at class load. Example: on API 19, isKitKatOrNewer is true, isLollipopOrLater is
     * false and legacyMode is true.
     */
    private static final int SDK = Build.VERSION.SDK_INT;
    public static final boolean SUPPORTS_SET_BACKGROUND = SDK >= 16;
    public static final boolean SUPPORTS_CONFIG_CONTEXT = SDK >= 17;
    public static final boolean isJellyBeanMr1OrLater = SDK >= 17;
    public static final boolean isKitKatOrNewer = SDK >= 19;
    public static final boolean immersiveModeSupported = SDK >= 19;
    public static final boolean useAllocationByteCount = SDK >= 19;
    public static final boolean isLollipopOrLater = SDK >= 21;
    /**
     * All of these aliases copy isLollipopOrLater, so changing its threshold moves every one of
     * them together.
     */
    public static final boolean isLollipopOrNewer = isLollipopOrLater;
    public static final boolean isAtLeastLollipop = isLollipopOrLater;
    public static final boolean SUPPORTS_RIPPLE = isLollipopOrLater;
    public static final boolean STATUS_BAR_COLOR_ENABLED = isLollipopOrLater;
    public static final boolean supportsStatusBarColor = isLollipopOrLater;
    public static final boolean statusBarTintEnabled = isLollipopOrLater;
    public static final boolean isSceneTransitionsAllowed = isLollipopOrLater;
    public static final boolean supportsActivityOptions = isLollipopOrLater;
    public static final boolean useBannerResource = isLollipopOrLater;
    /** WebResourceRequest (headers, method) is passed to shouldInterceptRequest from 21 on. */
    public static final boolean videoDetectionAvailable = isLollipopOrLater;
    public static final boolean corsEnabled = isLollipopOrLater;
    /**
     * These two are negations of the 21 threshold and are true only on older devices.
     */
    public static final boolean legacyMode = !isLollipopOrLater;
    /** From 21 CookieManager works without CookieSyncManager and its calls may leave the main thread. */
    public static final boolean cookiesOffMainThread = isLollipopOrLater;
    public static final boolean useCookieExecutor = isLollipopOrLater;
    public static final boolean hasCookieCallback = isLollipopOrLater;
    public static final boolean syncCookiesOnScheduler = !isLollipopOrLater;
    /**
     * These flags are constants and do not depend on the SDK.
     */
    public static final boolean cookiesDisabled = false;
    public static final boolean noCookieStore = false;
    public static final boolean allowGeolocation = true;
    public static final boolean geolocationEnabled = true;
    public static final boolean fullscreenVideoAllowed = true;
    public static final boolean supportsDoze = SDK >= 23;
    public static final boolean isNougatOrLater = SDK >= 24;
    public static final boolean supportsForegroundServices = SDK >= 26;
    /** Set once the intro has been completed in this process. */
    public static boolean introFinished = false;

    /**
     * Stays false until initialize runs, so any reads before that report a non-debug build.
     */
    private static boolean debug = false;
    /**
     * Null until getVersionLabel first builds it.
     */
    private static String versionLabel;

    /** Reads the debuggable flag of the host's application; AppSupport calls it after setHost. */
    public static void initialize() {
        Application app = AppSupport.getHost().getApplication();
        // Tests the FLAG_DEBUGGABLE bit of the manifest flags. Any other bits are ignored.
        debug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Run off the main thread once the application is created: caches the version label. */
    public static void onApplicationCreated(Application application) {
        // The returned label is discarded; this call only fills the cache.
        getVersionLabel(application);
    }

    /**
     * This getter and the five after it all return the same debug field.
     */
    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean isDebugMode() {
        return debug;
    }

    public static boolean isDebugBuild() {
        return debug;
    }

    public static boolean isDebuggable() {
        return debug;
    }

    public static boolean isLoggingEnabled() {
        return debug;
    }

    /**
     * True only below API 21.
     */
    public static boolean isMediaStyleUnsupported() {
        return !isLollipopOrLater;
    }

    // ---- permissions

    public static boolean checkPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, such as denied, gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission);
    }

    /**
     * True when the phone's state may be read (pausing on calls); otherwise asks for it through the
     * activity's shown fragment, whose onRequestPermissionsResult gets the answer, and returns false.
     */
    public static boolean hasPermission(Context context) {
        if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return true;
        }
        // The context must be a FragmentActivity, or the cast throws ClassCastException.
        for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
            // Only the first visible fragment asks. If no fragment is visible, no request is made
            // and false is still returned.
            if (fragment.isVisible()) {
                // Request code 4 is what the fragment's onRequestPermissionsResult receives.
                fragment.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
                break;
            }
        }
        return false;
    }

    public static boolean hasLocationPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /** True when storage may be written; otherwise asks for it (request code 3) and returns false. */
    public static boolean checkStoragePermission(Activity activity) {
        if (checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // Code 3 comes back to the activity's onRequestPermissionsResult.
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
        return false;
    }

    /**
     * Like the next alias, this also starts a request when storage is not granted, not just a
     * check.
     */
    public static boolean hasStoragePermission(Activity activity) {
        return checkStoragePermission(activity);
    }

    public static boolean isStoragePermissionGranted(Activity activity) {
        return checkStoragePermission(activity);
    }

    /**
     * Granted: callback.onResult(true). Denied with a rationale to show: the rationale dialog (its
     * cancel calls onDenied). Denied for good: the open-settings dialog and onResult(false).
     */
    public static void handlePermissionResult(Activity activity, PermissionCallback callback, int requestCode,
                                              String[] permissions, int[] grantResults) {
        // A cancelled request delivers empty arrays. The method then returns without calling the
        // callback at all.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            return;
        }
        // Only the first permission and its result are considered, even when several were
        // requested.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
            return;
        }
        String permission = permissions[0];
        // Storage texts are the default, so any permission not matched below uses them.
        int message = StringResourceIds.write_files_permission_denied_message;
        int title = StringResourceIds.permission_title_storage;
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            message = StringResourceIds.location_permission_denied_message;
            title = StringResourceIds.permission_title_location;
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            message = StringResourceIds.phone_state_permission_denied_message;
            title = StringResourceIds.permission_title_phone_state;
        } else if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            message = StringResourceIds.accounts_permission_denied_message;
            title = StringResourceIds.permission_title_accounts;
        }
        // The platform returns true here after a denial without "don't ask again", and false once
        // the user has blocked further prompts.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            DialogUtils.showPermissionRationaleDialog(activity, message, permission, requestCode, callback);
        } else {
            DialogUtils.showPermanentlyDeniedDialog(activity, permission, requestCode, activity.getString(title));
            // On this path the callback hears false at once; on the rationale path, the dialog
            // decides later.
            callback.onResult(false);
        }
    }

    /**
     * This and the next two methods are aliases of handlePermissionResult.
     */
    public static void handlePermissionsResult(Activity activity, PermissionCallback callback, int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(activity, callback, requestCode, permissions, grantResults);
    }

    public static void handleRequestPermissionsResult(Activity activity, PermissionCallback callback, int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(activity, callback, requestCode, permissions, grantResults);
    }

    public static void onRequestPermissionsResult(Activity activity, PermissionCallback callback, int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(activity, callback, requestCode, permissions, grantResults);
    }

    /** Told the outcome of a permission request. */
    public abstract static class PermissionCallback {
        /**
         * onResult forwards to onPermissionResult, which does nothing by default, so a subclass
         * overrides either one. onDenied reports false through onResult.
         */
        public void onResult(boolean granted) {
            onPermissionResult(granted);
        }

        public void onPermissionResult(boolean granted) {
        }

        public void onDenied() {
            onResult(false);
        }
    }

    // ---- device and package

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Below API 23 there is no battery optimisation, so the app counts as exempt. A null
        // PowerManager is treated the same way.
        if (SDK < 23) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list is read as "not in the foreground".
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // The process name must equal the package name exactly, so a process named package
            // plus ":suffix" never matches.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only when the current UI mode type is television. A missing service gives false.
        return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /** "versionName (versionCode)", or "?" when the package can't be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = getPackageInfo(context);
            // Example: versionName "2.1" and versionCode 21 give "2.1 (21)".
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "?";
        }
    }

    public static String getVersionLabel(Context context) {
        // The first label built is kept. Later calls return it whatever context they pass, e.g.
        // "v2.1 (21)".
        if (versionLabel == null) {
            versionLabel = "v" + getAppVersion(context);
        }
        return versionLabel;
    }

    /** Level in percent and whether it charges, e.g. "80% charging". */
    public static String getBatteryStatus(Context context) {
        // A null receiver returns the sticky battery broadcast without registering anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "unknown";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Example: level 40 with scale 50 gives "80%". A missing scale (-1) prints the raw level.
        // A full battery also counts as charging.
        return (scale > 0 ? level * 100 / scale : level) + "%" + (charging ? " charging" : "");
    }

    /** Name and id of the thread (the current one when null) and whether it is the main thread. */
    public static String getThreadInfo(Thread thread) {
        Thread t = thread == null ? Thread.currentThread() : thread;
        // Example: a non-main thread named worker with id 12 gives "worker:12"; only the main
        // looper's thread gets the ":main" suffix.
        return t.getName() + ":" + t.getId() + (Looper.getMainLooper().getThread() == t ? ":main" : "");
    }

    public static String getStoreUrl(Context context) {
        // The store web page for this app's own package.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The first secondary storage path, or null; with a trailing slash when asked. */
    public static String getSdcardPath(boolean withSlash) {
        // The variable can hold several paths separated by colons, and only the first is used.
        // Example: "/a:/b" gives "/a", or "/a/" with withSlash.
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (TextUtils.isEmpty(secondary)) {
            return null;
        }
        String path = secondary.split(":")[0];
        return withSlash && !path.endsWith("/") ? path + "/" : path;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The text also serves as the clip's label.
            cm.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    // ---- opening pages

    public static void openUrl(Context context, String url) {
        openUrl(context, url, null);
    }

    /** Opens url in another app (the chooser titled chooserTitle when given). */
    public static void openUrl(Context context, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (chooserTitle != null) {
            intent = Intent.createChooser(intent, chooserTitle);
        }
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. A
        // missing handler is caught and logged rather than thrown.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            AppSupport.logException(e);
        }
    }

    public static void openExternalUrl(Activity activity, String url) {
        openUrl(activity, url, null);
    }

    /** The store page of packageName; campaign goes into the referrer. */
    public static void openStoreListing(Activity activity, String packageName, String campaign) {
        // campaign is encoded into the utm_source value, so "x y" becomes "x%20y". packageName is
        // inserted as given.
        String query = "?id=" + packageName + "&referrer=utm_source%3D" + Uri.encode(campaign);
        try {
            // The market scheme is tried first. If no app handles it, the RuntimeException thrown
            // leads to the same query on the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query)));
        } catch (RuntimeException e) {
            openUrl(activity, "https://play.google.com/store/apps/details" + query, null);
        }
    }

    /** The system settings page of packageName; for a result when requestCode is given. */
    public static void openAppSettings(Activity activity, String packageName, Integer requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        // With a null requestCode, the page opens without reporting a result.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Writes this process's log to a file in the cache folder and attaches it to the e-mail intent;
     * returns the file's name.
     */
    public static String attachLogs(Context context, Intent intent) throws IOException {
        // External cache is preferred and internal cache is used when it is unavailable. The fixed
        // name means each call overwrites the previous log.
        File logFile = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "log.txt");
        // "-d" makes logcat dump the current buffer and exit, so the read loop below ends. "-v
        // time" prefixes each line with its timestamp.
        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
        InputStream in = process.getInputStream();
        OutputStream out = new FileOutputStream(logFile);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        // The intent carries the file as a file URI under EXTRA_STREAM.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
        return logFile.getName();
    }
}
