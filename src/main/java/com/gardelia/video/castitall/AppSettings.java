/*
 * Keeps the app's user settings in static fields that the rest of the code reads through plain
 * getters, and loadSettings fills those fields from the default SharedPreferences. Each save
 * through saveString or saveBoolean writes one preference with apply() and then calls
 * loadSettings, which rereads every key, so the fields match the stored values right after the
 * save. Some setters change only a field, and the next load undoes that change. loadSettings reads
 * the keys in a fixed order inside one try block, so a bad stored value stops it partway and later
 * fields keep their previous values.
 */
package com.gardelia.video.castitall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garvelin.android.utils.AppSupport;

import java.util.Locale;

public class AppSettings {

    static {
        // Calling name() on three SearchEngine constants forces that enum to initialize along with
        // AppSettings; the returned names are not used.
        SearchEngine.GOOGLE.name();
        SearchEngine.YAHOO.name();
        SearchEngine.BING.name();
    }

    private static final String TAG = AppSettings.class.getName();

    /**
     * Holds the inverse of the stored pref_enable_proxy_key flag, so it is false while that key is
     * absent and true only once the key holds false.
     */
    private static boolean proxyEnabled = false;
    /**
     * Field initializers are only what the getters return before the first loadSettings, which has
     * its own defaults for absent keys, and these can differ: this field starts false but becomes
     * true when the popup key is missing.
     */
    private static boolean popupBehavior = false;
    private static boolean adBlock = false;
    private static boolean redirectAdBlock = false;
    private static boolean showZoomControls = false;
    /**
     * Filled from a string preference; see loadSettings for the parse and the fallback to 15.
     */
    private static int forwardSeconds = 15;
    /**
     * Filled the same way as forwardSeconds, with a fallback of 30.
     */
    private static int rewindSeconds = 30;
    private static boolean sendTitle = true;
    private static boolean injectDisabled = false;
    private static boolean proxyVideosAlways = false;
    private static boolean neverShowProxyVideosDialog = false;
    private static boolean pauseOnIncomingCall = false;
    private static boolean pauseOnAnsweredCall = false;
    /**
     * True only until loadSettings reaches its assignment, which sets it to false on every pass
     * that gets that far.
     */
    private static boolean proxyDisabled = true;
    private static boolean httpAllowedWithProxy = false;
    private static boolean disableThumbnails = false;
    /**
     * Set partway through loadSettings, after the call-pause settings, so a failure before that
     * point leaves it false.
     */
    private static boolean initialized = false;
    private static boolean skipVideoAlreadyPlayingDialog = false;
    private static boolean disablePersonalizedAds = false;
    private static boolean reconnectToStreamingDevice = true;
    private static boolean wakeLock = false;
    private static boolean javascriptAlertBlock = false;
    private static boolean javascriptConfirmBlock = false;
    private static boolean javascriptPromptBlock = false;
    private static boolean startOnBookmarks = false;
    private static boolean disableDash = false;
    /**
     * Public and writable from anywhere, but each loadSettings overwrites it from the preference,
     * which defaults to false when absent, unlike this initial true.
     */
    public static boolean useFinalRedirectAlways = true;
    private static boolean promptSubtitles = false;
    private static boolean autoVideoList = true;
    private static boolean downloadWifi = true;
    private static boolean downloadManagerAndroid = false;
    /**
     * Stays null until a non-empty search engine name has been stored and loaded.
     */
    private static SearchEngine searchEngine = null;
    private static boolean playedDialog = true;
    private static boolean lockscreenWallpaper = true;
    private static boolean restoreTabsDialog = true;
    private static boolean restoreTabsAutomatic = false;
    private static boolean disableTransitionAnimations = false;
    private static boolean browserRegister = true;
    /**
     * SYSTEM until loadSettings finds a stored code; setThemeMode also writes it directly.
     */
    private static ThemeMode darkMode = ThemeMode.SYSTEM;
    private static boolean appCache = false;
    private static boolean captureAndroidLogs = false;
    private static boolean logAdBlock = false;
    private static boolean useOldChromecastSdk = false;
    private static boolean enableOtherMimeTypes = true;
    private static boolean checkLiveStream = true;
    private static boolean useW1252ForSrt = false;
    private static boolean enableMxRokuVideos = false;
    private static boolean neverAskMxRokuVideos = false;
    private static boolean neverAskCastVideoAds = false;
    private static boolean neverCastVideoAds = false;
    private static boolean neverAskToResume = false;
    private static boolean neverAskToCloseTab = false;
    private static boolean disableVolumeButtons = false;
    private static boolean allowPopupWithoutGesture = false;
    /**
     * Null when no version string is stored.
     */
    private static String videojsVersion = null;
    private static boolean userGesturePlay = true;
    
    public static boolean getPlayedDialog() {
        return playedDialog;
    }

    public static boolean getWakeLock() {
        return wakeLock;
    }

    public static boolean getLockscreenWallpaper() {
        return lockscreenWallpaper;
    }

    public static boolean getLogAdBlock() {
        return logAdBlock;
    }

    public static boolean getNeverAskCastVideoAds() {
        return neverAskCastVideoAds;
    }

    public static boolean getNeverAskMxRokuVideos() {
        return neverAskMxRokuVideos;
    }

    public static boolean getNeverAskToCloseTab() {
        return neverAskToCloseTab;
    }

    public static boolean getNeverCastVideoAds() {
        return neverCastVideoAds;
    }

    public static boolean getNeverAskToResume() {
        return neverAskToResume;
    }

    public static boolean getNeverShowProxyVideosDialog() {
        return neverShowProxyVideosDialog;
    }

    public static boolean getPauseOnAnsweredCall() {
        return pauseOnAnsweredCall;
    }

    public static boolean getPauseOnIncomingCall() {
        return pauseOnIncomingCall;
    }

    public static boolean getPromptSubtitles() {
        return promptSubtitles;
    }

    public static boolean getProxyEnabled() {
        return proxyEnabled;
    }

    public static boolean getProxyVideosAlways() {
        return proxyVideosAlways;
    }

    /**
     * True when its preference is absent.
     */
    public static boolean getReconnectToStreamingDevice() {
        return reconnectToStreamingDevice;
    }

    public static boolean getBrowserRegister() {
        return browserRegister;
    }

    public static boolean getUserGesturePlay() {
        return userGesturePlay;
    }

    public static boolean getRestoreTabsAutomatic() {
        return restoreTabsAutomatic;
    }

    public static boolean getRestoreTabsDialog() {
        return restoreTabsDialog;
    }

    public static boolean getEnableMxRokuVideos() {
        return enableMxRokuVideos;
    }

    /**
     * Already inverted from the don't-send-title preference, so true means the title is sent.
     */
    public static boolean getSendTitle() {
        return sendTitle;
    }

    public static boolean getShowZoomControls() {
        return showZoomControls;
    }

    public static boolean getSkipVideoAlreadyPlayingDialog() {
        return skipVideoAlreadyPlayingDialog;
    }

    public static boolean getStartOnBookmarks() {
        return startOnBookmarks;
    }

    public static boolean getEnableOtherMimeTypes() {
        return enableOtherMimeTypes;
    }

    /**
     * ThemeMode.Companion.applyTheme reads this to choose the night mode.
     */
    public static ThemeMode getThemeMode() {
        return darkMode;
    }

    public static void disableProxyPreference(Context context) {
        saveBoolean(context, context.getString(R.string.pref_enable_proxy_key), false);
    }

    /**
     * Persists the mode as its integer code in string form, so DARK is stored as "1", then sets
     * the field and switches AppCompat's night mode to match.
     */
    public static void setThemeMode(Context context, ThemeMode themeMode) {
        saveString(context, context.getString(R.string.pref_key_dark_mode), String.valueOf(themeMode.getValue()));
        // saveString has already reloaded darkMode from the saved text; setting it again keeps it
        // correct even if that reload stopped early, and applyTheme has to come after this because
        // it reads the field.
        darkMode = themeMode;
        ThemeMode.Companion.applyTheme();
    }

    /**
     * Writes one string preference and reloads all settings; apply() updates the in-memory
     * preferences at once and writes to disk in the background, so the reload already sees the new
     * value.
     */
    public static void saveString(Context context, String str, String str2) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString(str, str2);
        edit.apply();
        loadSettings(context);
    }

    /**
     * Same as saveString for a boolean; every call costs a full reload of all settings.
     */
    public static void saveBoolean(Context context, String str, boolean z) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putBoolean(str, z);
        edit.apply();
        loadSettings(context);
    }

    public static void disableVideoDomainReporting(Context context, boolean z) {
        saveBoolean(context, context.getString(R.string.pref_key_disable_video_domain_reporting), true);
    }

    /**
     * z sets the never-cast key and z2 the never-ask key; each save reloads all settings, so this
     * call reloads twice.
     */
    public static void setCastVideoAdsPrefs(Context context, boolean z, boolean z2) {
        saveBoolean(context, context.getString(R.string.pref_never_cast_video_ads), z);
        saveBoolean(context, context.getString(R.string.pref_never_ask_cast_video_ads), z2);
    }

    public static void applyPrivacyChoices(Context context, boolean z, boolean z2, boolean z3) {
        // Personalized ads are turned off when z3 is false.
        setDisablePersonalizedAds(context, !z3);
        disableErrorReporting(context, !z);
        disableVideoDomainReporting(context, !z2);
    }

    /**
     * Changes both ad-block fields in memory only; nothing is saved, so the next loadSettings,
     * which any save triggers, restores the stored values.
     */
    public static void setAdBlockAll(boolean z) {
        setAdBlock(z);
        setRedirectAdBlock(z);
    }

    public static boolean getUseOldChromecastSdk() {
        return useOldChromecastSdk;
    }

    /**
     * May return null; see the searchEngine field.
     */
    public static SearchEngine getSearchEngine() {
        return searchEngine;
    }

    /**
     * Persistent counterpart of setAdBlockAll: stores true under both keys and reloads after each
     * write.
     */
    public static void enableAdBlock(Context context) {
        saveBoolean(context, context.getString(R.string.pref_ad_block_key), true);
        saveBoolean(context, context.getString(R.string.pref_redirect_ad_block_key), true);
    }

    public static void setDisablePersonalizedAds(Context context, boolean z) {
        saveBoolean(context, context.getString(R.string.pref_key_disable_personalized_ads), z);
    }

    /**
     * In memory only, like setAdBlock; the next load restores the stored value.
     */
    public static void setRedirectAdBlock(boolean z) {
        redirectAdBlock = z;
    }

    public static boolean getUseW1252ForSrt() {
        return useW1252ForSrt;
    }

    /**
     * Seconds to rewind; 30 unless a parsable value is stored.
     */
    public static int getRewindSeconds() {
        return rewindSeconds;
    }

    public static void enableRestoreTabsAutomatic(Context context) {
        saveBoolean(context, context.getString(R.string.pref_restore_tabs_automatic_key), true);
    }

    public static void disableErrorReporting(Context context, boolean z) {
        saveBoolean(context, context.getString(R.string.pref_key_disable_error_reporting), true);
    }

    public static void setAdBlock(boolean z) {
        adBlock = z;
    }

    public static int getForwardSeconds() {
        return forwardSeconds;
    }

    /**
     * Rereads every setting from the default preferences into the static fields, in the order
     * written. Any RuntimeException jumps to the catch, such as a ClassCastException from a key
     * stored with another type or an IllegalArgumentException from an unknown search engine name.
     * Fields read before the failure are already updated, and those after it keep their previous
     * values.
     */
    public static void loadSettings(Context context) {
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Inverted read: an absent key gives true, so proxyEnabled becomes false, and a stored
            // false makes it true.
            boolean proxyPref = !defaultSharedPreferences.getBoolean(context.getString(R.string.pref_enable_proxy_key), true);
            boolean previousProxyEnabled = proxyEnabled;
            proxyEnabled = proxyPref;
            // Only a change from enabled to disabled reloads the media capability; staying off,
            // staying on or turning on does not.
            if (previousProxyEnabled && !proxyPref) {
                CastItAllApplication.loadMediaCapability();
            }
            popupBehavior = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_popup_behavior_key), true);
            adBlock = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_ad_block_key), false);
            redirectAdBlock = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_redirect_ad_block_key), false);
            startOnBookmarks = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_start_on_bookmarks_key), false);
            showZoomControls = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_show_zoom_controls_key), false);
            // Stored as text, so "20" becomes 20 and any parsable int, including 0 or a negative,
            // is used as is. Text such as "abc" keeps 15 and rewrites the preference to "15", so
            // the next load parses cleanly.
            int i = 15;
            String string = defaultSharedPreferences.getString(context.getString(R.string.pref_key_forward), String.valueOf(15));
            try {
                i = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Error converting number " + string, e);
                AppSupport.logException(new Exception("Unable to convert " + 15, e));
                defaultSharedPreferences.edit().putString(context.getString(R.string.pref_key_forward), String.valueOf(15)).apply();
            }
            forwardSeconds = i;
            // Same parse as the forward value, with 30 as the fallback and 30 written back on
            // failure.
            int i2 = 30;
            String string2 = defaultSharedPreferences.getString(context.getString(R.string.pref_key_rewind), String.valueOf(30));
            try {
                i2 = Integer.parseInt(string2);
            } catch (NumberFormatException e2) {
                Log.w(TAG, "Error converting number " + string2, e2);
                AppSupport.logException(new Exception("Unable to convert " + string2, e2));
                defaultSharedPreferences.edit().putString(context.getString(R.string.pref_key_rewind), String.valueOf(30)).apply();
            }
            rewindSeconds = i2;
            defaultSharedPreferences.getBoolean(context.getString(R.string.pref_key_hide_toolbar_on_scroll), true);
            sendTitle = !defaultSharedPreferences.getBoolean(context.getString(R.string.pref_dont_send_title), false);
            String string3 = context.getString(R.string.pref_enable_inject);
            // Runs once: while the newer inject key is absent it is seeded with the negation of
            // the older disable-inject key, so a stored disable-inject true becomes enable-inject
            // false. After that the older key is no longer read.
            if (!defaultSharedPreferences.contains(string3)) {
                defaultSharedPreferences.edit().putBoolean(string3, !defaultSharedPreferences.getBoolean(context.getString(R.string.pref_disable_inject), false)).apply();
            }
            // injectDisabled is the negation of the now-present key; with both keys absent it ends
            // up false.
            injectDisabled = !defaultSharedPreferences.getBoolean(string3, true);
            proxyVideosAlways = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_proxy_videos_always), false);
            neverShowProxyVideosDialog = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_never_show_proxy_videos_dialog), false);
            pauseOnIncomingCall = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_pause_on_incoming_call), false);
            String str = "ringPause";
            // Reports the incoming-call pause setting through AppSupport.logEvent on every load,
            // including each reload a save triggers.
            AppSupport.logEvent(str, String.valueOf(pauseOnIncomingCall), null);
            pauseOnAnsweredCall = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_pause_on_answered_call), false);
            defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_disable_error_reporting), false);
            initialized = true;
            skipVideoAlreadyPlayingDialog = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_skip_video_already_playing_dialog), false);
            defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_disable_video_domain_reporting), false);
            proxyDisabled = false;
            disableThumbnails = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_disable_thumbnails), false);
            promptSubtitles = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_prompt_subtitles), false);
            browserRegister = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_browser_register_key), true);
            disableDash = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_disable_dash), false);
            javascriptAlertBlock = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_javascript_alert_block_key), false);
            javascriptConfirmBlock = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_javascript_confirm_block_key), false);
            javascriptPromptBlock = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_javascript_prompt_block_key), false);
            wakeLock = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_wake_lock), false);
            reconnectToStreamingDevice = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_reconnect_to_streaming_device), true);
            autoVideoList = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_enable_auto_video_list), true);
            downloadWifi = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_download_wifi), true);
            downloadManagerAndroid = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_download_manager_android), false);
            String string4 = defaultSharedPreferences.getString(context.getString(R.string.pref_key_search_engine), null);
            // An absent or empty name keeps the previous engine. Otherwise the name is upper-cased
            // with Locale.ROOT, so "bing" becomes BING on any device locale, and a name that
            // matches no constant throws and ends the load here.
            if (!TextUtils.isEmpty(string4)) {
                searchEngine = SearchEngine.valueOf(string4.toUpperCase(Locale.ROOT));
            }
            String string5 = defaultSharedPreferences.getString(context.getString(R.string.pref_key_dark_mode), null);
            // Absent or empty text keeps the previous mode. Unparsable text is logged and read as
            // 0, and fromValue maps 0 and any unknown code to SYSTEM, so "x" and "9" both give
            // SYSTEM.
            if (!TextUtils.isEmpty(string5)) {
                int i3 = 0;
                try {
                    i3 = Integer.parseInt(string5);
                } catch (NumberFormatException e3) {
                    Log.w(TAG, e3);
                    AppSupport.logException(e3);
                }
                darkMode = ThemeMode.Companion.fromValue(i3);
            }
            playedDialog = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_enable_played_dialog), true);
            lockscreenWallpaper = defaultSharedPreferences.getBoolean(context.getString(R.string.pref_enable_lockscreen_wallpaper), true);
            restoreTabsDialog = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_restore_tabs_dialog_key), true);
            restoreTabsAutomatic = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_restore_tabs_automatic_key), false);
            disableTransitionAnimations = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_disable_transition_animations), false);
            captureAndroidLogs = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_capture_android_logs), false);
            useFinalRedirectAlways = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_use_final_redirect_always), false);
            appCache = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_app_cache_key), false);
            logAdBlock = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_log_ad_block), false);
            enableOtherMimeTypes = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_enable_other_mime_types), true);
            checkLiveStream = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_check_live_stream), true);
            useW1252ForSrt = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_use_w_1252_for_srt), false);
            useOldChromecastSdk = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_use_old_chromecast_sdk), false);
            disablePersonalizedAds = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_key_disable_personalized_ads), false);
            enableMxRokuVideos = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_enable_mx_roku_videos), false);
            neverAskMxRokuVideos = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_never_ask_mx_roku_videos), false);
            neverAskCastVideoAds = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_never_ask_cast_video_ads), false);
            neverCastVideoAds = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_never_cast_video_ads), false);
            neverAskToResume = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_never_ask_to_resume), false);
            neverAskToCloseTab = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_never_ask_to_close_tab), false);
            disableVolumeButtons = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_disable_volume_buttons), false);
            allowPopupWithoutGesture = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_allow_popup_alert_without_gesture), false);
            // Read with a null default, unlike the search engine, so videojsVersion becomes null
            // again if the key is removed later.
            videojsVersion = defaultSharedPreferences.getString(context.getResources().getString(R.string.pref_videojs_version), null);
            userGesturePlay = defaultSharedPreferences.getBoolean(context.getResources().getString(R.string.pref_user_gesture_play), true);
        } catch (RuntimeException e4) {
            // Logs the failure and shows a long toast; settings read before the failure stay in
            // place.
            Log.w(TAG, "Error converting config ", e4);
            Toast.makeText(context, R.string.unexpected_error_reading_config, Toast.LENGTH_LONG).show();
            AppSupport.logException(e4);
        }
    }

    /**
     * Persisted through saveBoolean, so it survives restarts and reloads all settings.
     */
    public static void setNeverAskToCloseTab(Context context, boolean z) {
        saveBoolean(context, context.getString(R.string.pref_never_ask_to_close_tab), z);
    }

    /**
     * This setter and the other JavaScript block setters change only the field; the next
     * loadSettings restores the stored preference.
     */
    public static void setJavascriptAlertBlock(boolean z) {
        javascriptAlertBlock = z;
    }

    public static String getVideojsVersion() {
        return videojsVersion;
    }

    /**
     * Writes the same value to both the enable key and the never-ask key, reloading after each
     * write.
     */
    public static void setMxRokuVideos(Context context, boolean z) {
        saveBoolean(context, context.getString(R.string.pref_enable_mx_roku_videos), z);
        saveBoolean(context, context.getString(R.string.pref_never_ask_mx_roku_videos), z);
    }

    public static void setJavascriptConfirmBlock(boolean z) {
        javascriptConfirmBlock = z;
    }

    public static void setJavascriptPromptBlock(boolean z) {
        javascriptPromptBlock = z;
    }

    public static boolean getProxyDisabled() {
        return proxyDisabled;
    }

    /**
     * No preference sets it, so while the proxy runs plain http requests always go to the
     * WebView.
     */
    public static boolean isHttpAllowedWithProxy() {
        return httpAllowedWithProxy;
    }

    /**
     * In memory only; a later load resets it from the preference, which gives true when absent.
     */
    public static void setBrowserRegister(boolean z) {
        browserRegister = z;
    }

    public static boolean getAllowPopupWithoutGesture() {
        return allowPopupWithoutGesture;
    }

    /**
     * Unlike setMxRokuVideos, this saves nothing and leaves the never-ask flag unchanged.
     */
    public static void setEnableMxRokuVideos(boolean z) {
        enableMxRokuVideos = z;
    }

    public static boolean getDownloadManagerAndroid() {
        return downloadManagerAndroid;
    }

    public static boolean getAppCache() {
        return appCache;
    }

    /**
     * True when its preference is absent.
     */
    public static boolean getAutoVideoList() {
        return autoVideoList;
    }

    /**
     * Reflects setRedirectAdBlock until the next load.
     */
    public static boolean getRedirectAdBlock() {
        return redirectAdBlock;
    }

    public static boolean getAdBlock() {
        return adBlock;
    }

    public static boolean getJavascriptAlertBlock() {
        return javascriptAlertBlock;
    }

    public static boolean getJavascriptConfirmBlock() {
        return javascriptConfirmBlock;
    }

    /**
     * True when the popup preference is absent, though the field starts false before any load.
     */
    public static boolean getPopupBehavior() {
        return popupBehavior;
    }

    public static boolean getJavascriptPromptBlock() {
        return javascriptPromptBlock;
    }

    public static boolean getCaptureAndroidLogs() {
        return captureAndroidLogs;
    }

    public static boolean getCheckLiveStream() {
        return checkLiveStream;
    }

    public static boolean getDisableDash() {
        return disableDash;
    }

    /**
     * Negation of the enable-inject preference that loadSettings seeds; see there.
     */
    public static boolean getInjectDisabled() {
        return injectDisabled;
    }

    public static boolean getDisablePersonalizedAds() {
        return disablePersonalizedAds;
    }

    /**
     * Never reset to false once a load has reached its assignment, even if a later load fails.
     */
    public static boolean getInitialized() {
        return initialized;
    }

    public static boolean getDisableThumbnails() {
        return disableThumbnails;
    }

    public static boolean getDisableTransitionAnimations() {
        return disableTransitionAnimations;
    }

    public static boolean getDisableVolumeButtons() {
        return disableVolumeButtons;
    }

    /**
     * True when the Wi-Fi download preference is absent.
     */
    public static boolean getDownloadWifi() {
        return downloadWifi;
    }

}
