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

import androidx.room.Room;

import com.connectsdk.service.M3U8Servlet;
import com.connectsdk.service.RokuChannelService;
import com.connectsdk.service.WebReceiverIOServlet;
import androidx.core.content.ContextCompat;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.gardelia.video.castitall.db.QueueItem;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;
import com.garvelin.cast.util.connectsdkhelper.control.CastEventListener;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

import com.gardelia.video.castitall.db.AppDB;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.PlaylistDao;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.garvelin.android.utils.AppInitTask;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.PlaybackIssue;
import com.garvelin.android.utils.StringResourceIds;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.garvelin.utils.ads.AdController;
import com.garvelin.utils.ads.GdprManager;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import kotlin.coroutines.Continuation;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHolder;

import unnamed.CastProxyConfig;
import unnamed.CorsProxyServlet;
import unnamed.HistoryEntry;
import unnamed.HlsServlet;
import unnamed.MainApplication;
import unnamed.MediaServlet;
import unnamed.ProxyUrlProvider;
import unnamed.SubtitleServlet;
import unnamed.ThumbnailServlet;
import unnamed.StreamServer;
import unnamed.UrlCache;

/**
 * The application: starts the app's services, is the AppSupport host, keeps the browser's request
 * headers for the proxy, and holds the premium (billing and trial) and ad state. Billing answers
 * unpaid until a purchase is reported by the billing client.
 */
public class CastItAllApplication extends MainApplication implements PlaybackControl, PurchasesUpdatedListener, PurchasesResponseListener {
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
    /** The in-app SKUs that are premium, the ones whose prices PriceQueryListener keeps. */
    static final List<String> PREMIUM_SKUS = Arrays.asList("premium.play.special", "premium.upgrade",
            "premium.regular.price", "premium.starter.price", "premium.starter.price.half");

    private static CastItAllApplication instance;
    private static String userAgent;
    private static String referrer;
    private static String originHeader;
    private static AppDB appDb;
    private static boolean serverStarted;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set only when the billing client reports a premium purchase. */
    volatile boolean premiumFlag = false;
    final List<PremiumPrice> premiumPrices = Collections.synchronizedList(new ArrayList<PremiumPrice>());
    /** The store's billing client, made by initBilling and connected by BillingRetryTask. */
    BillingClient billingClient;
    /** The caller of the premium offer that runs, told when it ends. */
    private DialogInterface.OnDismissListener offerListener;
    /** Kept by UpdateCheckListener when the store offers a much newer version. */
    AppUpdateInfo appUpdateInfo;
    /** Told when the premium state changes (onPlaybackChanged) or a purchase fails (onPlaybackError). */
    private final List<PlaybackControl.PlaybackListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private final long startTime = System.currentTimeMillis();
    private long installTime = 0;
    private long lastInterstitialTime = 0;
    private long lastRequestTime = System.currentTimeMillis();
    private long lastInteractionTime = 0;
    /** When the current media was last sent to a device; ad timing counts from it. */
    private long playbackStartTime = 0;
    private final List<Continuation<? super Boolean>> playbackCallbacks = new ArrayList<>();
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
        CastDatabase.init(this);
        AppSettings.loadSettings(this);
        ApplicationSetup.init(this);
        AppInitHelper.initialize(this);
        // Devices call back to the local server from the moment they connect (Roku channel events,
        // the web receiver's polls, the receiver code's port), so it runs from the start.
        startServer();
        // The queue moves on as the device's play state changes (QueueHelper.onPlayStateChanged).
        controller().addCastEventListener(new QueuePlayStateListener());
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

    /** Hands the device's play states to the queue; the other cast events are the screens' concern. */
    private static class QueuePlayStateListener implements CastEventListener {
        @Override public void onPlayStateChanged(MediaControl.PlayStateStatus playState) { QueueHelper.INSTANCE.onPlayStateChanged(playState); }
        @Override public void onPlaybackEnded() { }
        @Override public void onPositionSeeked(long progress) { if (playingAddress() != null) CastDatabase.updatePlayHistoryPositionForUrl(playingAddress(), progress); }
        @Override public void onMediaLoaded(MediaInfo media) { }
        @Override public void onMediaPlayRequested(MediaInfo media, long startPosition, long totalDuration, int mediaFlags, Object autoPlay, MediaPlayer mediaPlayer, int fromChain) { }
        @Override public void onDeviceReady(ConnectableDevice device) { }
        @Override public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) { }
        @Override public void onDeviceConnectResult(ConnectableDevice device, PlaybackController.ConnectCallback connectCallback) { }
        @Override public void onDurationKnown(Long length) { if (playingAddress() != null) CastDatabase.updatePlayHistoryDurationForUrl(playingAddress(), length); }
        @Override public void onSessionClosed() { }
        @Override public void onMediaUnloaded(MediaInfo mediaInfo) { }
        @Override public void onMediaReplayRequested(MediaInfo media, long startPosition, long totalDuration, int mediaFlags, Object autoPlay, MediaPlayer mediaPlayer, int fromChain) { }
        @Override public void onControlsHidden() { }
        @Override public void onConnectionFailed(ConnectableDevice device, ServiceCommandError err) { }
        @Override public void onFailedToAutoPlay(ConnectableDevice device) { }
        @Override public void onFailedToGoFullScreen(ConnectableDevice device) { }
        @Override public void onSubtitleLoadFailed(ConnectableDevice connectedDevice) { }

        /** The play history's address of the media on the device, as recordPlayed keeps it. */
        private static String playingAddress() {
            MediaInfo media = PlaybackController.getInstance(null).getMediaInfo();
            return media == null ? null : resolveMediaUrl(media.getUrl());
        }
    }

    /** The Room database of the playlists and their items, opened on first use. */
    public static synchronized PlaylistDao getHistoryDao() {
        if (appDb == null) {
            appDb = Room.databaseBuilder(instance, AppDB.class, "playlists.db").build();
        }
        return appDb.getPlaylistDao();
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

    /**
     * The exit of the drawer's "exit" and "exit and clear" (AdSupportedActivity.onAdsShutdown, its
     * only caller, despite the name): ends the activity's task.
     */
    public void getTrialTimeLeft(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    /** Time left in the trial as hours:minutes, e.g. "23:05". */
    public String getFormattedTrialTime() {
        long minutes = getTrialTimeLeftMs(this) / 60000;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Connects the store's billing client; attempt counts the reconnects, each a little later. Until
     * the store reports a premium purchase premiumFlag stays false (unpaid).
     */
    void initBilling(Context context, int attempt) {
        AppSupport.logEvent("iab2_init", String.valueOf(attempt), null);
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        }
        mainHandler.postDelayed(new BillingRetryTask(this, context, attempt), attempt * 2000L);
    }

    void queryPurchases(Context context, boolean fromSetup) {
        AppSupport.logEvent("iab2_query_purchases", String.valueOf(fromSetup), null);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    /** The store's in-app purchases: answered to queryPurchases. */
    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        checkPurchases(result, purchases);
    }

    /** Purchases that the billing flow reports: checked as the queried ones, and the offer ends. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        checkPurchases(result, purchases);
        endOffer(result.getResponseCode(), result.getDebugMessage());
    }

    /** A purchased premium SKU makes the app paid (and is acknowledged when it is not yet); the purchase listeners are told. */
    private void checkPurchases(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !Collections.disjoint(purchase.getSkus(), PREMIUM_SKUS)) {
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            ack -> AppSupport.logEvent("iab2_acknowledge", String.valueOf(ack.getResponseCode()), ack.getDebugMessage()));
                }
                if (!premiumFlag) {
                    premiumFlag = true;
                    mainHandler.post(this::notifyPlaybackListeners);
                }
            }
        }
    }

    /** Asks the store for the SKUs in params; PriceQueryListener adds their prices and answers result. */
    void querySkuDetails(SkuDetailsParams.Builder params, SingleEmitter<Boolean> result) {
        billingClient.querySkuDetailsAsync(params.build(), new PriceQueryListener(this, result));
    }

    public void addListener(PlaybackControl.PlaybackListener listener) {
        purchaseListeners.add(listener);
    }

    public void removeListener(PlaybackControl.PlaybackListener listener) {
        purchaseListeners.remove(listener);
    }

    /** Asks the store for the premium SKUs' prices (SkuDetailsCallbackAdapter, PriceQueryListener). */
    private Single<Boolean> skuPrices() {
        return Single.create(new SkuDetailsCallbackAdapter(this,
                SkuDetailsParams.newBuilder().setSkusList(PREMIUM_SKUS).setType(BillingClient.SkuType.INAPP)));
    }

    /** PriceQueryListener logs a failure. */
    public void loadSkuPrices(Context context) {
        AppSupport.logEvent("iab2_load_prices", String.valueOf(premiumPrices.size()), null);
        skuPrices().subscribe(found -> { }, error -> { });
    }

    /** An activity result; the billing client reports purchases to onPurchasesUpdated instead. */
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

    /**
     * The premium offer: the store's purchase flow for the premium price (sku picks one when given),
     * asking the store for the prices first when it has given none. A failure is told to the purchase
     * listeners; listener is told when the offer ends.
     */
    public void showPremiumDialog(Activity activity, String source, String label, DialogInterface.OnDismissListener listener, String sku) {
        AppSupport.logEvent("premium_dialog", source, label);
        offerListener = listener;
        if (premiumPrices.isEmpty()) {
            skuPrices().subscribe(found -> launchOffer(activity, sku), error -> endOffer(BillingClient.BillingResponseCode.ERROR, error.getMessage()));
        } else {
            launchOffer(activity, sku);
        }
    }

    /** The store's purchase flow answers onPurchasesUpdated, failures too. */
    private void launchOffer(Activity activity, String sku) {
        PremiumPrice offer = null;
        synchronized (premiumPrices) {
            for (PremiumPrice price : premiumPrices) {
                if (offer == null || price.sku.equals(sku)) {
                    offer = price;
                }
            }
        }
        if (offer == null) {
            endOffer(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "The store offers no premium SKU");
        } else {
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails((SkuDetails) offer.details).build());
        }
    }

    /** A failure (not a cancel) is told to the purchase listeners, then the offer's caller. */
    private void endOffer(int code, String message) {
        if (code != BillingClient.BillingResponseCode.OK && code != BillingClient.BillingResponseCode.USER_CANCELED) {
            for (PlaybackControl.PlaybackListener purchaseListener : purchaseListeners) {
                purchaseListener.onPlaybackError(code, message);
            }
        }
        DialogInterface.OnDismissListener listener = offerListener;
        offerListener = null;
        if (listener != null) {
            listener.onDismiss(null);
        }
    }

    /** Ad blocking is a premium feature. */
    public static boolean isAdBlockAllowed(Context context) {
        return isPremium(context);
    }

    // ---- ads

    /** The first call defers (AdsInitTask); later calls run the consent flow (GdprManager), which loads once consent is given. */
    public void loadAds(Context context, AdController adController) {
        if (isPremiumCached()) {
            return;
        }
        if (!adsInitialized) {
            adsInitialized = true;
            mainHandler.postDelayed(new AdsInitTask(this, context, adController), 1000);
            return;
        }
        GdprManager.initAdsAndAnalytics(context, getPublisherKey(), PermissionUtils.isDebug(), adController, 0, false);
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
    /** What is being cast and to which player, for the playback events. */
    public static Map<String, String> buildCastMetrics(MediaPlayer mediaPlayer, MediaInfo mediaInfo) {
        Map<String, String> metrics = new HashMap<>();
        metrics.put("player", mediaPlayer == null ? "none" : mediaPlayer.getClass().getSimpleName());
        if (mediaInfo != null) {
            metrics.put("mimeType", String.valueOf(mediaInfo.getMimeType()));
            metrics.put("servlet", String.valueOf(getServletName(mediaInfo.getUrl())));
        }
        return metrics;
    }

    public static void loadMediaCapability() {
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClientUtils.refreshIpAddress();
            }
        });
    }

    public static boolean isProxyRunning() {
        startServer();
        return AppSettings.getProxyEnabled();
    }

    /** Starts the local media server once, with the app's servlets under their path prefixes. */
    public static synchronized void startServer() {
        if (serverStarted) {
            return;
        }
        serverStarted = true;
        Map<String, ServletHolder> servlets = new HashMap<>();
        servlets.put("/proxy/*", new ServletHolder(new CastProxyConfig()));
        servlets.put("/proxy2/*", new ServletHolder(new ProxyUrlProvider()));
        servlets.put("/cors/*", new ServletHolder(new CorsProxyServlet()));
        servlets.put("/m3u8tots/*", new ServletHolder(new HlsServlet()));
        servlets.put("/file/*", new ServletHolder(new MediaServlet()));
        servlets.put("/subtitle/*", new ServletHolder(new SubtitleServlet()));
        servlets.put("/thumbnail/*", new ServletHolder(new ThumbnailServlet()));
        servlets.put("/m3u8/*", new ServletHolder(new M3U8Servlet()));
        servlets.put("/web-receiver-io/*", new ServletHolder(new WebReceiverIOServlet()));
        servlets.put("/remote_playback/*", new ServletHolder(new RokuChannelService.RemotePlaybackServlet()));
        StreamServer.startServer(servlets, new HashMap<String, FilterHolder>());
    }

    public static boolean isLocalServerUrl(String url) {
        return url != null && (url.startsWith(StreamServer.getServerUrl() + "/") || url.startsWith(StreamServer.getLocalUrl() + "/"));
    }

    /** The first path part of a local server address ("file", "m3u8", ...), else null. */
    public static String getServletName(String url) {
        startServer();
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

    /** The contact form's recipient when it names none (ContactUsDialog, its only caller). */
    @Override
    public String getAppName() {
        return "feedback@mail.example";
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

    /** The video.js version the web receiver asks for (the setting; none unless chosen). */
    @Override
    public String getLocale() {
        return AppSettings.getVideojsVersion();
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

    /** The contact form's FAQ button (ContactUsDialog, its only caller): opens the FAQ. */
    @Override
    public void showActivityDialog(Activity activity, AppSupport.ActionCallback callback) {
        openFaq(activity, PlaybackIssue.NONE);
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

    /**
     * The path on the local server of an address of it (the current subtitle's, from
     * getInstallerName): ProxyServlet forwards a .srt request to it, ContentServer sends it as the
     * caption header.
     */
    @Override
    public String getProperty(String key) {
        return Uri.parse(key).getPath();
    }

    @Override
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The local server address of the subtitle of the media on the device, else null. */
    @Override
    public String getInstallerName() {
        MediaInfo media = controller().getMediaInfo();
        return media == null || media.getSubtitleInfo() == null ? null : media.getSubtitleInfo().getUrl();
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
    // ---- PlaybackControl: what the cast controller and the player screens ask of the app

    private PlaybackController controller() {
        return PlaybackController.getInstance(this);
    }

    @Override public int getPosition() { return (int) (controller().getEstimatedPosition() / 1000); }
    @Override public int getTotalCount() { return (int) (controller().getDurationMs() / 1000); }
    @Override public boolean isPlaying() { return controller().isPlayingState(); }
    @Override public int getRepeatMode() { return 0; }
    @Override public String getSubtitleLanguage() { return Locale.getDefault().getLanguage(); }
    @Override public boolean isLooping() { return false; }
    /** The old QUEUE table is moved into the playlists and dropped on upgrade (DatabaseHelper), so no such list is kept. */
    @Override public List<QueueItem> getQueueItems() { return Collections.emptyList(); }
    @Override public boolean isPaused() { return controller().isPaused(); }
    @Override public String resolveString(String toResolve) { return normalizeUrl(toResolve); }
    @Override public void seekTo(long seconds) { controller().seekTo((int) seconds); }
    @Override public void attachActivity(Activity activity) { currentActivity = new WeakReference<>(activity); }
    @Override public void showDialog(Activity dialogActivity, String id, DialogInterface.OnDismissListener dismissListener) { showPremiumDialog(dialogActivity, id, null, dismissListener, null); }
    @Override public void selectSubtitle(SubtitleInfo subtitleInfo) { controller().setSubtitle(this, subtitleInfo.getLanguage(), subtitleInfo.getUrl()); }
    @Override public void onMediaReady(MediaPlayer mp, MediaInfo mediaInfo) {
        playbackStartTime = System.currentTimeMillis();
        recordPlayed(mediaInfo);
        notifyPlaybackListeners();
    }

    /**
     * Keeps launched media in the play history (Recent videos); a replay keeps its new name, position and duration. A
     * duration the device told before the launch was confirmed is kept too (the listener stores only later changes).
     */
    private static void recordPlayed(MediaInfo info) {
        String address = resolveMediaUrl(info.getUrl());
        com.gardelia.video.castitall.db.DbQueueItem last = CastDatabase.getLatestPlayHistoryByUrl(address);
        String image = info.getImages() != null && !info.getImages().isEmpty() ? info.getImages().get(0).getUrl() : null;
        WebVideo video = info instanceof ExtraInfoMediaInfo ? ((ExtraInfoMediaInfo) info).getQueue() : null;
        // DbQueueItem's slots: userAgent holds the list title, id the last position, updated the duration.
        CastDatabase.savePlayHistory(info.getTitle(), address, com.garvelin.android.utils.FileUtils.parseFileName(address), image, image,
                last == null ? null : last.getUserAgent(), System.currentTimeMillis(), last == null ? 0 : last.getId(),
                Math.max(last == null ? 0 : last.getUpdated(), PlaybackController.getInstance(null).getDurationMs()), video == null ? null : video.getPageUrl(), info.getUserAgent(),
                info.getReferrer(), info.getOriginHeader(), false);
    }
    @Override public boolean isCasting() { return controller().isDeviceConnected(); }
    @Override public boolean isConnected() { return controller().isDeviceConnected(); }
    @Override public void addCallback(Continuation<? super Boolean> callback) { playbackCallbacks.add(callback); }
    @Override public void removeCallback(Continuation<? super Boolean> callback) {
        playbackCallbacks.remove(callback);
        // Answers whether a playlist plays or is about to (doze would keep it from moving on), now or once known.
        Object answer = QueueHelper.INSTANCE.isPlayingPlaylistOrAboutToONUIThread(callback);
        if (answer != kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) callback.resumeWith(answer);
    }
    @Override public boolean isReady() { return controller().getMediaInfo() != null; }
    @Override public String getTitle() { return controller().getCurrentTitle(); }
    @Override public String formatDuration(String formatter) { return String.format(Locale.US, formatter, controller().getDurationMs() / 1000); }
    @Override public boolean hasNext() { return false; }
    @Override public boolean isActive() { return controller().isDeviceConnected() && controller().getMediaInfo() != null; }
    @Override public void stopPlayback() { controller().notifyUserStoppedPlayback(); }
    @Override public boolean isSeekable() { return controller().canSeek(); }
    @Override public boolean isBuffering() { return controller().getLastPlayStatus() == MediaControl.PlayStateStatus.Buffering; }
    @Override public String getMediaId() { return controller().getMediaInfo() != null ? controller().getMediaInfo().getUrl() : null; }
    @Override public boolean hasError() { return false; }
    @Override public int getErrorCode() { return 0; }
    @Override public boolean isStreaming() { return controller().isStreamingMediaLoaded(); }
    @Override public boolean isTrackSelected() { return false; }
    @Override public boolean hasMediaInfo() { return controller().getMediaInfo() != null; }
    @Override public boolean isFinished() { return controller().getLastPlayStatus() == MediaControl.PlayStateStatus.Finished; }
    @Override public String translateKey(String text) { return text; }
    @Override public boolean isGoogleCastEnabled() { return !AppSettings.getUseOldChromecastSdk(); }
    @Override public boolean shouldOpenPlayerAutomatically() { return true; }
    @Override public boolean isPurchased() { return isPremiumCached(); }
    @Override public boolean isQueueEnabled() { return isPremiumCached(); }
    @Override public boolean isLocalPlaybackAllowed() { return true; }
    @Override public boolean isTranscodingEnabled() { return false; }
    @Override public boolean isKeepAliveForced() { return AppSettings.getWakeLock(); }
    @Override public void checkKeepAliveRequired(Continuation<Boolean> callback) { callback.resumeWith(AppSettings.getWakeLock()); }
    @Override public void runImageCheck(Continuation<Boolean> callback) { callback.resumeWith(AppPreferences.getPrefs(this).getBoolean("pref.slide.enabled", false)); }
    @Override public int getPrimaryColor() { return ContextCompat.getColor(this, R.color.color_primary); }
    @Override public int getSecondaryColor() { return ContextCompat.getColor(this, R.color.blue_900); }
    @Override public int getAccentColor() { return ContextCompat.getColor(this, R.color.color_accent); }
    @Override public int getFastForwardSeconds() { return AppSettings.getForwardSeconds(); }
    @Override public int getRewindSeconds() { return AppSettings.getRewindSeconds(); }
    @Override public boolean shouldPauseOnRinging() { return AppSettings.getPauseOnIncomingCall(); }
    @Override public boolean shouldPauseOnOffHook() { return AppSettings.getPauseOnAnsweredCall(); }
    @Override public boolean isSceneTransitionDisabled() { return AppSettings.getDisableTransitionAnimations(); }
    @Override public int getHostIntQ() { return CastDatabase.countWatchedVideos(); }
    @Override public String getTitleForUrl(String url) { return getLocalFilePath(url); }
    @Override public String getUrlForFile(String path) { return getItemUri(path); }
    @Override public void showError(Throwable error) { reportException(error); }
    @Override public boolean supportsVolumeControl() { return !AppSettings.getDisableVolumeButtons(); }
    @Override public void observe(Continuation<Boolean> callback) { callback.resumeWith(controller().isDeviceConnected()); }
    @Override public String getLocalFilePath(String url) { String original = getOriginalUrl(url); return original != null && original.startsWith("/") ? original : null; }
    @Override public String getPlaybackUrl(String url) { return resolveMediaUrl(url); }
    @Override public String resolveProxyUrl(String url) { return resolveMediaUrl(url); }
    @Override public boolean requiresWindows1252Encoding() { return AppSettings.getUseW1252ForSrt(); }
    @Override public boolean useLegacyEncoding() { return AppSettings.getUseW1252ForSrt(); }
    @Override public void showHelp(Activity activity, PlaybackIssue issue) { openFaq(activity, issue); }
    @Override public List<HistoryEntry> getSubtitleEntries() { return BrowsingHistory.getHistory(); }
    // interstitial timing of the player screens (PlayingActivity and ImageController names)
    @Override public long getPlaybackStartTime() { return playbackStartTime; }
    @Override public long getDurationMs() { return playbackStartTime; }
    @Override public long getInitialAdDelay() { return getInterstitialDelay(); }
    @Override public long getCurrentPosition() { return getInterstitialDelay(); }
    @Override public long getInterstitialInterval() { return getInterstitialCooldown(); }
    @Override public long getBufferedPosition() { return getInterstitialCooldown(); }
    @Override public long getLastShowTime() { return lastInterstitialTime; }
    @Override public boolean isShortInterstitialDelay() { return isAcknowledged(); }
    @Override public boolean isSkipAllowed() { return isAcknowledged(); }
    @Override public boolean areAdsEnabled() { return !isPremiumCached(); }
    @Override public boolean shouldPauseTimers() { return true; }
    @Override public boolean isProxyEnabled() { return AppSettings.getProxyEnabled(); }
    @Override public boolean isHelpEnabled() { return true; }
    @Override public int getPremiumIcon() { return R.drawable.ic_nav_banner; }
    @Override public void showPremiumDialog(Activity activity, String source, DialogInterface.OnDismissListener listener) { showPremiumDialog(activity, source, null, listener, null); }
    @Override public void refreshPurchases() { queryPurchases(this, false); }
    @Override public Executor getBackgroundExecutor() { return cachedExecutor; }
    @Override public boolean isLockScreenArtworkEnabled() { return AppSettings.getLockscreenWallpaper(); }
    @Override public boolean shouldMonitorIdle() { return AppSettings.getWakeLock(); }

    /** Plays info on the connected device from position (ms). */
    public void loadMedia(MediaInfo info, long position, long duration, boolean checkLiveStream, boolean proxy) {
        // A file on the phone (a path or a content:// address) is served by the /file/ servlet;
        // routed through the phone, the device gets the local proxy's address for the video.
        if (info.getUrl().startsWith("/") || info.getUrl().startsWith("content://")) {
            info.setUrl(MediaServlet.buildStreamUrl(info.getUrl()));
        } else if (proxy && !isLocalServerUrl(info.getUrl())) {
            info.setUrl(CastProxyConfig.makeServerProxyUrl(info.getUrl(), false, null));
        }
        controller().playMedia(info, position, duration, 0);
    }

    /** Plays the first source of a queue's next or previous video on the connected device. */
    public void playVideoFile(WebVideo video) {
        if (video != null && video.getOtherSource(0) != null) {
            loadMedia(PlaybackLauncher.createMediaInfo(this, video, video.getOtherSource(0).getSource(), video.getPageUrl(), video.getTitle()),
                    0L, -1L, false, AppSettings.getProxyVideosAlways());
        }
    }

    /** Android log capture was switched on: marks where the log sent with feedback starts. */
    public void initLogCapture() {
        Log.i(logTag, "Log capture started, version " + getVersionString());
    }

    void notifyPlaybackListeners() {
        for (PlaybackControl.PlaybackListener listener : purchaseListeners) {
            listener.onPlaybackChanged();
        }
    }
}
