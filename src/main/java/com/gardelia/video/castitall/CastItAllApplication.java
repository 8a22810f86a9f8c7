package com.gardelia.video.castitall;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garvelin.android.utils.AppInitTask;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.PlaybackIssue;
import com.garvelin.android.utils.StringResourceIds;
import com.garvelin.utils.ads.AdController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import unnamed.MainApplication;
import unnamed.StreamServer;
import unnamed.UrlCache;

/**
 * The application: starts the app's services, is the AppSupport host, keeps the browser's request
 * headers for the proxy, and holds the premium (billing and trial) and ad state. Billing answers
 * unpaid until a purchase is reported by the billing client.
 */
public class CastItAllApplication extends MainApplication implements AppSupport.AppHost {
    public static final String logTag = "CastItAll";
    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    /** Runs the app's own background work (HLS analysis and the like) one task at a time. */
    public static final ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
    /** A trial started by a rewarded video lasts this long. */
    static final long TRIAL_DURATION = 24 * 60 * 60 * 1000L;
    static final String PREF_TRIAL_START = "pref.trial_start";
    static final String PREF_INSTALL_ID = "pref.install_id";
    static final String PREF_FIRST_RUN = "pref.first_run_logged";
    /** The activity-alias that registers the app as a browser for http(s) links. */
    static final String BROWSER_COMPONENT = "com.gardelia.video.castitall.BrowserLinkHandler";
    private static final String NO_AD_UNIT = "";

    private static CastItAllApplication instance;
    private static String userAgent;
    private static String referrer;
    private static String originHeader;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set only when the billing client reports a premium purchase. */
    volatile boolean premiumFlag = false;
    final List<PremiumPrice> premiumPrices = Collections.synchronizedList(new ArrayList<PremiumPrice>());
    private final long startTime = System.currentTimeMillis();
    private long installTime = 0;
    private long lastInterstitialTime = 0;
    private long lastRequestTime = System.currentTimeMillis();
    private long lastInteractionTime = 0;
    private boolean adsInitialized = false;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public enum MediationNetwork {ADMOB, MOPUB}

    /** A premium SKU and its price as the store shows it; details is the store's SKU object. */
    public static class PremiumPrice {
        public final String sku;
        public final String price;
        public final Object details;

        public PremiumPrice(String sku, String price, Object details) {
            this.sku = sku;
            this.price = price;
            this.details = details;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSupport.setHost(this);
        AppSupport.initialize();
        ApplicationSetup.init(this);
        AppInitHelper.initialize(this);
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Errors nobody can receive any more are only logged; others crash on the main thread.
                if (e instanceof UndeliverableException) {
                    mainHandler.post(new ErrorLogRunnable(e.getCause() != null ? e.getCause() : e));
                } else {
                    mainHandler.post(new RethrowRunnable(e));
                }
            }
        });
        cachedExecutor.execute(new AppInitTask(this));
        cachedExecutor.execute(new DeferredInit(this));
        cachedExecutor.execute(new AppLoadUrlTask(this, getPackageName()));
        mainHandler.post(new AppU0Runnable(this));
        mainHandler.postDelayed(new AppT0Runnable(this), 10000);
        mainHandler.postDelayed(new AppS0Runnable(this), 30000);
        initBilling(this, 0);
    }

    // ---- started by the root-package runnables

    void loadInstallTime() {
        try {
            installTime = PermissionUtils.getPackageInfo(this).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            mainHandler.post(new AppInitUrlTask(this, e.toString()));
        }
    }

    void logProcessEvent(String processName) {
        AppSupport.logEvent("app_start", processName, getVersionString());
    }

    void showSetupError(String message) {
        AppSupport.logException(new Exception("Setup failed: " + message));
        Toast.makeText(this, StringResourceIds.generic_error_contact_support, Toast.LENGTH_LONG).show();
    }

    void maybeShowFirstRun() {
        SharedPreferences prefs = AppPrefs.getPreferences(this);
        if (!prefs.getBoolean(PREF_FIRST_RUN, false)) {
            AppPrefs.putBoolean(this, PREF_FIRST_RUN, true);
            AppSupport.logEvent("first_run", getVersionString(), getInstallId());
        }
    }

    /** The in-app update check needs the Play update client, which is not part of this build. */
    void checkAppUpdate() {
        AppSupport.logMessage("App update check skipped: no update client");
    }

    void retryPurchaseCheck() {
        if (!premiumFlag) {
            initBilling(this, 0);
        }
    }

    static void access$23500(Throwable error) {
        Log.w(logTag, "Undeliverable error", error);
        AppSupport.logException(error);
    }

    static void access$23700(Throwable error) {
        if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        }
        if (error instanceof Error) {
            throw (Error) error;
        }
        throw new RuntimeException(error);
    }

    // ---- premium: billing and trial

    public static boolean isPremium(Context context) {
        Context app = context == null ? instance : context.getApplicationContext();
        return app instanceof CastItAllApplication && ((CastItAllApplication) app).isPremiumCached();
    }

    /** Paid, or inside a trial. */
    public boolean isPremiumCached() {
        return premiumFlag || checkTrialExpired(this);
    }

    /** Re-reads the purchases when asked; answers the premium state. */
    public boolean isPremiumOverride(boolean refresh) {
        if (refresh) {
            queryPurchases(this, false);
        }
        return isPremiumCached();
    }

    /** True while a started trial still runs (despite the name). */
    public static boolean checkTrialExpired(Context context) {
        return getTrialTimeLeftMs(context) > 0;
    }

    public static void startTrial() {
        AppPrefs.putLong(instance, PREF_TRIAL_START, System.currentTimeMillis());
        AppSupport.logEvent("trial", "start", null);
    }

    private static long getTrialTimeLeftMs(Context context) {
        long start = AppPrefs.getPreferences(context).getLong(PREF_TRIAL_START, 0);
        long now = System.currentTimeMillis();
        if (start <= 0 || start > now) {
            return 0;
        }
        return Math.max(0, start + TRIAL_DURATION - now);
    }

    public long getTrialTimeLeft(Context context) {
        return getTrialTimeLeftMs(context);
    }

    /** Time left in the trial as hours:minutes, e.g. "23:05". */
    public String getFormattedTrialTime() {
        long minutes = getTrialTimeLeftMs(this) / 60000;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Connects the store's billing client; attempt counts the reconnects. No billing client is part
     * of this build, so nothing connects and premiumFlag stays false (unpaid).
     */
    void initBilling(Context context, int attempt) {
        AppSupport.logEvent("iab2_init", String.valueOf(attempt), null);
    }

    void queryPurchases(Context context, boolean fromSetup) {
        AppSupport.logEvent("iab2_query_purchases", String.valueOf(fromSetup), null);
    }

    public void loadSkuPrices(Context context) {
        AppSupport.logEvent("iab2_load_prices", String.valueOf(premiumPrices.size()), null);
    }

    /** A purchase flow result; without a billing client nothing is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean hasCurrencyCode(String currencyCode) {
        synchronized (premiumPrices) {
            for (PremiumPrice price : premiumPrices) {
                if (price.price != null && price.price.contains(currencyCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The premium offer (sku preselects one price when given); the dialog comes with the billing client. */
    public void showPremiumDialog(Activity activity, String source, String label, DialogInterface.OnDismissListener listener, String sku) {
        AppSupport.logEvent("premium_dialog", source, label);
    }

    /** Ad blocking is a premium feature. */
    public static boolean isAdBlockAllowed(Context context) {
        return isPremium(context);
    }

    // ---- ads

    /** The first call initialises the ads and defers the load (AdsInitTask); later calls load. */
    public void loadAds(Context context, AdController adController) {
        if (isPremiumCached()) {
            return;
        }
        if (!adsInitialized) {
            adsInitialized = true;
            mainHandler.postDelayed(new AdsInitTask(this, context, adController), 1000);
            return;
        }
        adController.configure(context, false, PermissionUtils.isDebug(), false);
        adController.loadAd(context, getPublisherKey(), adController, PermissionUtils.isDebug());
    }

    /** Loads an ad for the controller; no ad SDK is part of this build, so nothing loads. */
    public void initAdsAndAnalytics(Context context, String publisherId, AdController adController, Boolean test) {
        AppSupport.logEvent("ads", "load", publisherId);
    }

    public MediationNetwork resolveMediationNetwork() {
        return AppSupport.isPlayServicesAvailable(this) ? MediationNetwork.ADMOB : MediationNetwork.MOPUB;
    }

    public void prepareNativeAds() {
        if (!isPremiumCached()) {
            AppSupport.logEvent("ads", "prepare_native", getNativeAdUnitId());
        }
    }

    public void loadMopubInterstitial() {
        if (!isPremiumCached()) {
            AppSupport.logEvent("ads", "load_interstitial", getAdKeyB());
        }
    }

    public String getAdKeyB() {
        return NO_AD_UNIT;
    }

    public String getAdKeyC() {
        return NO_AD_UNIT;
    }

    public String getAdKeyE() {
        return NO_AD_UNIT;
    }

    public String getAdKeyE2() {
        return NO_AD_UNIT;
    }

    public String getBillingKeyA() {
        return NO_AD_UNIT;
    }

    public String getBillingKeyB() {
        return NO_AD_UNIT;
    }

    public String getPublisherKey() {
        return NO_AD_UNIT;
    }

    public String getNativeAdUnitId() {
        return NO_AD_UNIT;
    }

    public long getLastInterstitialTime() {
        return lastInterstitialTime;
    }

    public void setLastInterstitialTime(long time) {
        lastInterstitialTime = time;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    /** A new session: interstitial delays count from now. */
    public void resetSession() {
        lastRequestTime = System.currentTimeMillis();
    }

    public long getInterstitialDelay() {
        return 3 * 60 * 1000L;
    }

    public long getInterstitialCooldown() {
        return 8 * 60 * 1000L;
    }

    /** A returning user: installed more than three days ago. */
    public boolean isAcknowledged() {
        return installTime > 0 && System.currentTimeMillis() - installTime > 3 * 24 * 60 * 60 * 1000L;
    }

    public static void onUserInteraction(Context context) {
        if (instance != null) {
            instance.lastInteractionTime = System.currentTimeMillis();
        }
    }

    // ---- browser registration, invites, help, restart

    public boolean isBrowserEnabled() {
        try {
            return getPackageManager().getComponentEnabledSetting(new ComponentName(getPackageName(), BROWSER_COMPONENT))
                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** state is PackageManager.COMPONENT_ENABLED_STATE_ENABLED (1) or _DISABLED (2). */
    public void setBrowserEnabled(int state) {
        try {
            getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), BROWSER_COMPONENT),
                    state, PackageManager.DONT_KILL_APP);
        } catch (IllegalArgumentException e) {
            AppSupport.logException(e);
        }
    }

    public void updateBrowserComponent() {
        setBrowserEnabled(AppSettings.getBrowserRegister() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static String buildLinkParams(String url) {
        return TextUtils.isEmpty(url) ? null : "url=" + Uri.encode(url);
    }

    /** Shares message with a link to the app's store page (plus params) through the chooser. */
    public void sendInvite(Activity activity, String message, String buttonText, String title, String params) {
        String link = PermissionUtils.getStoreUrl(activity) + (TextUtils.isEmpty(params) ? "" : "&" + params);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message + "\n" + link);
        try {
            activity.startActivity(Intent.createChooser(share, title));
        } catch (RuntimeException e) {
            AppSupport.logException(e);
        }
    }

    public static void openFaq(Activity activity, PlaybackIssue issue) {
        Intent intent = new Intent().setClassName(activity, "com.gardelia.video.castitall.help.FAQActivity");
        intent.putExtra("FAQQuestionType", issue);
        activity.startActivity(intent);
    }

    public void restartApplication(Activity activity) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(launch);
        }
        activity.finishAffinity();
    }

    public String getVersionString() {
        try {
            return PermissionUtils.getPackageInfo(this).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isVerboseLogging() {
        return PermissionUtils.isDebug();
    }

    public static boolean isDebugBuild() {
        return PermissionUtils.isDebugBuild();
    }

    public void logError(Throwable throwable) {
        Log.w(logTag, throwable);
        logException(throwable);
    }

    public void reportException(Throwable throwable) {
        logException(throwable);
    }

    // ---- the browser's request headers, used by the proxy and downloads

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static String getReferrer() {
        return referrer;
    }

    /** Sets the Referer; the Origin header is its scheme and authority. */
    public static void setReferrer(String pageUrl) {
        referrer = pageUrl;
        Uri uri = pageUrl == null ? null : Uri.parse(pageUrl);
        originHeader = uri == null || uri.getScheme() == null || uri.getAuthority() == null ? null
                : uri.getScheme() + "://" + uri.getAuthority();
    }

    public static String getOriginHeader() {
        return originHeader;
    }

    // ---- media addresses and the local server

    /** True while the phone has a local network address, so devices can be reached directly. */
    public static boolean isCastSupported() {
        return !TextUtils.isEmpty(HttpClientUtils.getWifiAddress());
    }

    /** Reads the local network address again (after the proxy setting changed). */
    public static void loadMediaCapability() {
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClientUtils.refreshIpAddress();
            }
        });
    }

    public static boolean isProxyRunning() {
        return AppSettings.getProxyEnabled();
    }

    public static boolean isLocalServerUrl(String url) {
        return url != null && (url.startsWith(StreamServer.getServerUrl() + "/") || url.startsWith(StreamServer.getLocalUrl() + "/"));
    }

    /** The first path part of a local server address ("file", "m3u8", ...), else null. */
    public static String getServletName(String url) {
        if (!isLocalServerUrl(url)) {
            return null;
        }
        List<String> parts = Uri.parse(url).getPathSegments();
        return parts.isEmpty() ? null : parts.get(0);
    }

    /** A local server address /servlet/id/... gives the address stored under id; others stay. */
    public static String resolveMediaUrl(String url) {
        if (isLocalServerUrl(url)) {
            List<String> parts = Uri.parse(url).getPathSegments();
            if (parts.size() > 1) {
                String original = UrlCache.getUrl(parts.get(1));
                if (!TextUtils.isEmpty(original)) {
                    return original;
                }
            }
        }
        return url;
    }

    public static String getOriginalUrl(String url) {
        return resolveMediaUrl(url);
    }

    /** The original address without its #fragment. */
    public static String normalizeUrl(String url) {
        String resolved = resolveMediaUrl(url);
        int hash = resolved == null ? -1 : resolved.indexOf('#');
        return hash < 0 ? resolved : resolved.substring(0, hash);
    }

    /** The key a thumbnail is stored under: a file:// URI for a local path, else the address. */
    public static String getItemUri(String path) {
        return path != null && path.startsWith("/") ? Uri.fromFile(new File(path)).toString() : path;
    }

    // ---- AppSupport.AppHost

    /** An id made once per install, shown in feedback. */
    @Override
    public String getInstallId() {
        SharedPreferences prefs = AppPrefs.getPreferences(this);
        String id = prefs.getString(PREF_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            AppPrefs.putString(this, PREF_INSTALL_ID, id);
        }
        return id;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isTrialActive() {
        return checkTrialExpired(this);
    }

    @Override
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    @Override
    public Executor getExecutor() {
        return cachedExecutor;
    }

    @Override
    public String getBuildType() {
        return PermissionUtils.isDebug() ? "debug" : "release";
    }

    @Override
    public String getPreference(String key) {
        Object value = AppPrefs.getPreferences(this).getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The cookies the browser holds for url (the fail flag is kept for the callers). */
    @Override
    public String getStringOrDefault(String url, boolean fail) {
        return HttpClientUtils.getCookies(url);
    }

    /** The browser's user agent, sent with image requests. */
    @Override
    public String getBrowserUserAgent() {
        return userAgent;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public Application getApplication() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void logNumericEvent(String event, Map<String, Number> values) {
        log(event + " : " + values);
    }

    /** The activity in front, or null when the system went away. */
    @Override
    public void onActivityReady(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** The activity in front when known, else the application. */
    @Override
    public Context getCurrentContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : this;
    }

    /** The video.js version the web receiver asks for; none is pinned here. */
    @Override
    public String getLocale() {
        return null;
    }

    @Override
    public boolean isDebug() {
        return PermissionUtils.isDebug();
    }

    @Override
    public void logException(Throwable exception) {
        Log.w(logTag, exception);
    }

    @Override
    public boolean isPremium() {
        return isPremiumCached();
    }

    @Override
    public String getConfigValue(String key) {
        return null;
    }

    @Override
    public void showActivityDialog(Activity activity, AppSupport.ActionCallback callback) {
        Toast.makeText(activity != null ? activity : this, StringResourceIds.generic_error_contact_support, Toast.LENGTH_LONG).show();
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void log(String message) {
        if (PermissionUtils.isDebug()) {
            Log.d(logTag, message);
        }
    }

    @Override
    public void logEvent(String category, String action, String label) {
        log("Event " + category + " : " + action + " : " + label);
    }

    @Override
    public void logEventWithParams(String key, Map<String, String> params) {
        log("Event " + key + " : " + params);
    }

    /** The subtitle's caption address for the DLNA header; set by playback, none here. */
    @Override
    public String getProperty(String key) {
        return null;
    }

    @Override
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The address of the subtitle being served; set by playback, none here. */
    @Override
    public String getInstallerName() {
        return null;
    }

    /** The support address for premium questions; the dialog falls back to getAppName. */
    @Override
    public String getFlavor() {
        return null;
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean shouldBypassProxy() {
        return !AppSettings.getProxyEnabled() && isCastSupported();
    }
}
