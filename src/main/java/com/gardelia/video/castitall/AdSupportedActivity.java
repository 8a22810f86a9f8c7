package com.gardelia.video.castitall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.PinkiePie;
import com.bumptech.glide.load.DecodeFormat;
import com.gardelia.video.castitall.bookmarks.BookmarkEditorDialog;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.download.DownloadHelper;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FeedbackHelper;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.ShortcutHelper;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.WebViews;
import com.garvelin.android.utils.widgets.AlwaysDoThisDialog;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.control.CastEventListener;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.garvelin.utils.ads.AdController;
import com.garvelin.utils.ads.AdRendererFactory;
import com.garvelin.utils.ads.GdprManager;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;

import javax.annotation.OverridingMethodsMustInvokeSuper;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.DialogAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.PremiumPrompt;
import unnamed.SubtitlesManager;

public abstract class AdSupportedActivity extends AppCompatActivity {
    static final String TAG = AdSupportedActivity.class.getSimpleName();
    /**
     * Process-wide flag: once any instance has handled an invite referral, later referrals return
     * early until the process restarts.
     */
    private static boolean inviteHandled = false;
    /**
     * Cached on the first banner load, so the tablet-or-phone choice made then is reused by every
     * later activity in the process.
     */
    private static String bannerAdUnitId = null;
    /**
     * Set in onPause and never cleared here, so checkAutoRate does nothing until some activity in
     * this process has paused at least once.
     */
    private static boolean wasPaused = false;
    /**
     * Shared source for the one-in-ten final rating roll and the randomised native ad reload
     * delay.
     */
    private static Random random = new Random();
    /**
     * Limits the video detection question dialog to one showing per process, across all activity
     * instances.
     */
    private static boolean videoDetectionDialogShown = false;
    /**
     * Shared between loadRewardedAd and the static RewardedVideoCallback; when true, a successful
     * load shows the video straight away and the flag is reset to false.
     */
    private static boolean showRewardAdWhenLoaded = false;
    private static boolean rateUsTestFlag = false;
    protected MoPubInterstitial mopubInterstitial;
    protected MoPubView bannerView;
    protected Timer refreshTimer;
    /**
     * Starts at 3. launchPlayerWhenConnected acts only when this is 3 or not positive, and it
     * checks for blocked media only when it is 3.
     */
    protected int playerState = 3;
    /**
     * Set to true when an interstitial opens or a banner is clicked; onPause skips pausing WebView
     * timers while it is true, and markInterstitialShown resets it.
     */
    protected boolean interstitialShown = false;
    private String interstitialAdUnitId;
    private InterstitialAd admobInterstitial;
    private GoogleApiClient googleApiClient;
    private Toolbar toolbar;
    private Dialog fullscreenErrorDialog;
    private Dialog autoPlayErrorDialog;
    private Dialog subtitleErrorDialog;
    private PlaybackController castController = null;
    /**
     * Collects background work such as the watched-video count and the player-launch check; onStop
     * clears it, which disposes running work but leaves the container usable after the next start.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True from onResume until onPause. Interstitial setup, the interstitial showing path, banner
     * timer resumes and native ad reloads all check it.
     */
    private boolean resumed = false;
    private BroadcastReceiver deepLinkReceiver;
    /**
     * Holds the activity only weakly, so cast callbacks that arrive after the activity is gone are
     * ignored.
     */
    private CastEventListener castListener = new CastControlListener(this);
    /**
     * Invite intent that is waiting for the Google API client to connect; onConnected converts it
     * and sets this back to null.
     */
    private Intent pendingInviteIntent;
    /**
     * Chosen on first use by device type in loadMopubInterstitial and kept for the rest of the
     * activity's life.
     */
    private String mopubInterstitialId = null;
    /**
     * Read from getAdKeyC in onCreate; when it is non-null, showBannerAd fills the banner slot
     * with a native ad instead of a banner.
     */
    private String nativeAdUnitId = null;
    private MoPubNative mopubNative;
    private AdapterHelper adapterHelper;
    private View nativeAdView;
    /**
     * Added to the app in onResume and removed in onPause. Change events refresh premium-dependent
     * UI, and errors show their numeric code and message in a dialog.
     */
    private PlaybackControl.PlaybackListener purchaseListener = new PlaybackControl.PlaybackListener() {
        @Override
        public void onPlaybackChanged() {
            refreshUi();
        }

        @Override
        public void onPlaybackError(int code, String message) {
            DialogUtils.showErrorDialogSafely(
                    AdSupportedActivity.this,
                    getString(R.string.generic_error_dialog_title),
                    getString(R.string.purchase_error_message, "" + code, message),
                    null);
        }
    };
    /**
     * Resets the app session before refreshing, so the UI reads premium state again after the
     * broadcast.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getApp().resetSession();
            refreshUi();
        }
    };
    /**
     * Copied from the app in onCreate; it only turns on extra log lines in maybeShowInterstitial.
     */
    private boolean verbose = false;
    private NativeAd currentNativeAd = null;
    /**
     * Delay last read from the app in maybeShowInterstitial. It stays -1 until then and is used
     * only as a label on interstitial analytics events.
     */
    private long interstitialDelay = -1;
    /**
     * Together with interstitialRequestTime this tracks an outstanding MoPub load: pending is true
     * from the first load call until the ad shows or a forced refresh happens.
     */
    private boolean interstitialPending = false;
    /**
     * Time of the first load call in the current pending run, or -1 when nothing is pending;
     * loadInterstitialAd uses it for its ten-second forced refresh.
     */
    private long interstitialRequestTime = -1;
    /**
     * Fires when consent handling is ready. It loads every ad type and then unregisters itself, so
     * later readiness signals don't reload again; onCreate registers it and onStop removes it.
     */
    private GdprManager.ReadyCallback adLoadListener = new GdprManager.ReadyCallback() {
        @Override
        public void onReady() {
            refreshAds();
            removeAdListener();
        }
    };
    /**
     * Filled on demand from AdBlockList and shared by all instances. It must be sorted in
     * ascending natural order, because isHostBlocked looks hosts up with a binary search.
     */
    private static List<String> blockedHosts;

    /**
     * Runs from onCreate and works only while video detection is available and the proxy setting
     * is off. Depending on stored preferences, it either disables the proxy preference silently,
     * shows a one-off warning, or asks the user.
     */
    private void showVideoDetectionWarning() {
        // First-run path for users the app doesn't count as acknowledged: the proxy preference is
        // turned off and the stored flag stops this branch from running again, so the warning
        // appears only once per install.
        if (!getApp().isAcknowledged() && PermissionUtils.videoDetectionAvailable && !AppSettings.getProxyEnabled() &&
                !AppPrefs.getPreferences(this).getBoolean("pref.disable_vid_det_1_c_64", false)) {
            AppSettings.disableProxyPreference(this);
            AppPrefs.putBoolean(this, "pref.disable_vid_det_1_c_64", true);
            DialogUtils.showErrorDialog(this, R.string.video_detection_disabled_warning_title, R.string.video_detection_disabled_warning_message);
        } else if (PermissionUtils.videoDetectionAvailable && !AppSettings.getProxyEnabled()) {
            // The user ticked "don't show again", so the stored auto-disable answer is applied
            // silently: true disables the proxy preference and false leaves it as it is.
            if (AppPrefs.getPreferences(this).getBoolean("pref.never_show_vid_det_1_dialog", false)) {
                boolean disable = AppPrefs.getPreferences(this).getBoolean("pref.auto_disable_vid_det_1", false);
                if (disable) {
                    Log.w(TAG, "Auto disabled video detection 1");
                    AppSettings.disableProxyPreference(this);
                }
            } else if (!videoDetectionDialogShown) {
                AlwaysDoThisDialog.AlwaysDoThisDialogBuilder dialogBuilder = new AlwaysDoThisDialog.AlwaysDoThisDialogBuilder(this);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setCanceledOnTouchOutside(true);
                dialogBuilder.setTitle(R.string.video_detection_disabled_warning_title);
                dialogBuilder.setMessageRes(R.string.video_detection_disable_question);
                dialogBuilder.setCheckBoxLabel(R.string.dont_show_again);
                dialogBuilder.setPositiveButton(R.string.disable_button, new AlwaysDoThisDialog.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean alwaysDoThis) {
                        // Saves the checkbox state as "never show"; if it was ticked, future runs
                        // also disable automatically. The proxy preference is disabled now whether
                        // or not the box was ticked.
                        AppPrefs.putBoolean(getApplicationContext(), "pref.never_show_vid_det_1_dialog", alwaysDoThis);
                        if (alwaysDoThis) {
                            AppPrefs.putBoolean(getApplicationContext(), "pref.auto_disable_vid_det_1", true);
                        }
                        AppSettings.disableProxyPreference(AdSupportedActivity.this);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.ignore_warning_button, new AlwaysDoThisDialog.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean alwaysDoThis) {
                        // Ignoring leaves the proxy setting alone; a ticked box records that
                        // future runs should not disable it either.
                        AppPrefs.putBoolean(getApplicationContext(), "pref.never_show_vid_det_1_dialog", alwaysDoThis);
                        if (alwaysDoThis) {
                            AppPrefs.putBoolean(getApplicationContext(), "pref.auto_disable_vid_det_1", false);
                        }
                    }
                });
                // Marks the dialog as shown only when it was actually shown, so a finishing
                // activity leaves the chance to a later one.
                if (UiUtils.isActivityAlive(this)) {
                    dialogBuilder.show();
                    videoDetectionDialogShown = true;
                }
            }
        }
    }

    /**
     * Called from onDestroy. The banner view is destroyed, both interstitial fields are set to
     * null so a later loadInterstitial builds new ones, and clearAds tears down the native ad and
     * its view.
     */
    private void destroyAds() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
            mopubInterstitial = null;
        }
        if (admobInterstitial != null) {
            admobInterstitial = null;
        }
        clearAds();
    }

    /**
     * Releases the current native ad; onNativeLoad calls this before storing a new one, so at most
     * one native ad is held at a time.
     */
    private void destroyNativeAd() {
        if (currentNativeAd != null) {
            currentNativeAd.destroy();
            currentNativeAd = null;
        }
    }

    /**
     * Looks up the subclass's banner container by id. It can be null when the current layout lacks
     * that id, and every caller checks for that.
     */
    private LinearLayout getBannerContainer() {
        return (LinearLayout) findViewById(getBannerLayoutId());
    }

    /**
     * Reads the "rate_us_test" remote config string, logs it when it is non-empty, and returns its
     * boolean value. A missing config, an empty value or any text other than "true" (in any letter
     * case) gives false.
     */
    private boolean isRateUsTestEnabled() {
        FirebaseRemoteConfig firebaseRemoteConfig = null;
        // A NullPointerException from getInstance is logged and treated as no config, so the
        // result falls back to false.
        try {
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (NullPointerException e) {
            Log.w(TAG, e);
        }
        String isEnabled = firebaseRemoteConfig == null ? null : firebaseRemoteConfig.getString("rate_us_test");
        if (!TextUtils.isEmpty(isEnabled)) {
            AppSupport.logEvent("hasRateUsTest", isEnabled, null);
        }
        return isEnabled == null ? false : Boolean.parseBoolean(isEnabled);
    }

    /**
     * Runs when either network's interstitial is dismissed. It records the dismissal time as the
     * last interstitial time, which starts the cooldown used by maybeShowInterstitial, reloads SKU
     * prices, and clears interstitialShown so onPause pauses timers again.
     */
    private void markInterstitialShown() {
        interstitialShown = false;
        getApp().setLastInterstitialTime(System.currentTimeMillis());
        getApp().loadSkuPrices(this);
    }

    /**
     * True if whichever interstitial exists has an ad ready; maybeShowInterstitial uses it to
     * decide whether to preload ahead of time.
     */
    private boolean isInterstitialReady() {
        return (mopubInterstitial != null && mopubInterstitial.isReady()) ||
                (admobInterstitial != null && admobInterstitial.isLoaded());
    }

    /**
     * Builds a shared-element transition keyed "play_action_view" for launching the player. It
     * returns null when video detection is unavailable or the user disabled transition animations.
     * The annotation marks the API level that scene transitions require.
     */
    @TargetApi(21)
    private Bundle makeTransitionBundle(View view) {
        if (PermissionUtils.videoDetectionAvailable && !AppSettings.getDisableTransitionAnimations()) {
            return ActivityOptions.makeSceneTransitionAnimation(this, view, "play_action_view").toBundle();
        }
        return null;
    }

    /**
     * Creates the app's BrowserWebView, first with its second argument false. A missing resource,
     * or a RuntimeException caused by an IllegalArgumentException, retries with that argument
     * true, which the log calls a fixed context; any other RuntimeException propagates.
     */
    public static WebView createWebView(Context context, boolean breadcrumb) {
        try {
            return new BrowserWebView(context, false, breadcrumb);
        } catch (Resources.NotFoundException e) {
            Log.w(AdSupportedActivity.TAG, "Switching to fixed context because of exception ", e);
            return new BrowserWebView(context, true, breadcrumb);
        } catch (RuntimeException e) {
            Throwable throwable = e.getCause();
            if (throwable != null && throwable instanceof IllegalArgumentException) {
                Log.w(AdSupportedActivity.TAG, "Switching to fixed context because of exception ", e);
                return new BrowserWebView(context, true, breadcrumb);
            } else {
                // Runtime errors with any other cause are not recoverable here and go back to the
                // caller.
                throw e;
            }
        }
    }

    /**
     * Composes a launcher icon by drawing the favicon, scaled to 10 dp, over the centre of the
     * app's shortcut image. For example, a 100×100 base with a 30×30 favicon gives left = 50 - 15
     * = 35 and top = 35.
     */
    private void createShortcut(Bitmap favIconBitmap, String pageUrl, Editable editable) {
        Bitmap shortcutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wvc_shortcut);
        int w = shortcutBitmap.getWidth(), h = shortcutBitmap.getHeight();
        Bitmap icon = Bitmap.createBitmap(w, h, shortcutBitmap.getConfig());
        favIconBitmap = BitmapUtils.scaleBitmapToSize(UiUtils.dpToPx(10), favIconBitmap);
        Canvas canvas = new Canvas(icon);
        canvas.drawBitmap(shortcutBitmap, 0, 0, null);
        int iconW = favIconBitmap.getWidth();
        int iconH = favIconBitmap.getHeight();
        int left = (w / 2) - (iconW / 2);
        int top = (h / 2) - (iconH / 2);
        canvas.drawBitmap(favIconBitmap, left, top, null);
        saveShortcut(pageUrl, editable.toString(), icon);
    }

    /**
     * Does nothing for premium users. Otherwise it creates a fresh MoPub banner with the cached
     * unit id, attaches listeners, adds it to the container at the banner-height dimension, and
     * requests an ad.
     */
    private void loadBannerAd(LinearLayout bannerContainer) {
        if (!isPremium()) {
            // The unit id is computed once per process: tablets use getBillingKeyB, other devices
            // getBillingKeyA.
            if (bannerAdUnitId == null) {
                if (UiUtils.isTablet(this)) {
                    bannerAdUnitId = ((CastItAllApplication) getApplication()).getBillingKeyB();
                } else {
                    bannerAdUnitId = ((CastItAllApplication) getApplication()).getBillingKeyA();
                }
            }
            bannerView = new MoPubView(WebViews.withConfiguration(this));
            bannerView.setAdUnitId(bannerAdUnitId);
            bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    // Resumes the global WebView timers only while this activity is in the
                    // foreground, because onPause may have paused them.
                    if (resumed) {
                        resumeWebTimers();
                    }
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Log.w(TAG, "Banner failed to load " + errorCode);
                }

                // A click hands the screen to the ad, so interstitialShown is set to stop onPause
                // from pausing timers, and timers are resumed now and again after one second.
                @Override
                public void onBannerClicked(MoPubView banner) {
                    resumeWebTimers();
                    interstitialShown = true;
                    UiUtils.getMainHandler().postDelayed(() -> resumeWebTimers(), 1000);
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });

            // Full width, fixed height from the banner_height dimension, pinned to the top centre
            // of the container.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.banner_height));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            bannerContainer.addView(bannerView, layoutParams);
            bannerContainer.setVisibility(View.VISIBLE);
            requestBannerAd();
        }
    }

    /**
     * Removes the banner or native ad and collapses the container, so updateBannerVisibility later
     * sees it GONE and can show ads again.
     */
    private void hideAds() {
        removeBanner();
        LinearLayout bannerContainer = getBannerContainer();
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches and forgets the banner and cancels its refresh timer, but only when the container
     * is found. A native ad, if one is loaded, is torn down separately through clearAds.
     */
    private void removeBanner() {
        if (bannerView != null) {
            LinearLayout bannerContainer = getBannerContainer();
            if (bannerContainer != null) {
                bannerView.setVisibility(View.GONE);
                bannerContainer.removeView(bannerView);
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
                refreshTimer = null;
                bannerView = null;
            }
        }
        if (mopubNative != null) {
            clearAds();
        }
    }

    protected abstract int getBannerLayoutId();

    protected abstract int getLayoutId();

    protected abstract int getToolbarId();

    protected abstract MiniController getMiniController();

    protected abstract CheckableImageButton getMiniButton();

    /**
     * Subclass veto: when true, banners and interstitials stay off even for non-premium users.
     */
    protected abstract boolean shouldHideAds();

    /**
     * Hook that onAdsShutdown calls when asked to validate the end of a session; empty by default.
     */
    protected void onSessionEnd() {

    }

    protected void showBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called just before the store page opens from the auto-rate dialog.
     */
    protected abstract void prepareRate();

    /**
     * Handles an App Invite referral once per process. If the deep link has a query, the text
     * after its last '=' is URL-decoded, then base64-decoded, and opened in the in-app browser.
     * Afterwards the invitation is converted, either now or once the API client connects.
     */
    private void handleAppInvite(Intent intent) {
        if (!AppInviteReferral.hasReferral(intent)) {
            Log.e(TAG, "Error: DeepLinkActivity Intent does not contain App Invite");
            return;
        }
        if (inviteHandled) {
            return;
        }
        inviteHandled = true;

        String invitationId = AppInviteReferral.getInvitationId(intent);
        String deepLink = AppInviteReferral.getDeepLink(intent);
        String msg = "Found Referral: " + invitationId + ":" + deepLink;
        try {
            URL deepLinkUrl = new URL(deepLink);
            String query = deepLinkUrl.getQuery();
            if (!TextUtils.isEmpty(query)) {
                getApp().logEvent("invite", "conversion", "query");
                // Only the last '='-separated piece is used, so a value that itself holds an
                // unescaped '=' keeps just the text after that last '='.
                String[] args = query.split("=");
                String encoded = URLDecoder.decode(args[args.length - 1], "UTF-8");
                String url = StringUtils.base64Decode(encoded);
                WebBrowser.openInWebBrowser(AdSupportedActivity.this, url);
            } else {
                getApp().logEvent("invite", "conversion", "nonquery");
            }
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            Log.w(TAG, "Error getting deeplink url", e);
            getApp().logError(e);
        }

        // When the client isn't connected yet, the intent is parked and onConnected converts it
        // later.
        if (googleApiClient.isConnected()) {
            convertAppInvite(intent);
        } else {
            Log.w(TAG, "Warning: GoogleAPIClient not connected, can't update invitation.");
            pendingInviteIntent = intent;
        }
    }

    /**
     * Asks for a shortcut name and then creates a home-screen shortcut for the page, using the
     * given favicon or fetching one by URL.
     */
    private void showShortcutDialog(String title, String pageUrl, Bitmap favIcon) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(getString(R.string.add_to_homescreen_title));
        EditText nameInput = new EditText(this);
        nameInput.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String trimmedTitle = title == null ? "" : title.trim();
        // The name is given a "WVC" suffix: "News" becomes "News - WVC", while a title that
        // already ends in "-", such as "News -", becomes "News -WVC"; a null title gives " - WVC".
        nameInput.setText((!trimmedTitle.endsWith("-") ? trimmedTitle + " - " : trimmedTitle) + "WVC");
        builder.setView(nameInput);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.create_shortcut_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Editable name = nameInput.getText();
                    // With an empty name the dialog simply closes and no shortcut is made.
                    if (!TextUtils.isEmpty(name)) {
                        if (pageUrl != null) {
                            if (favIcon != null) {
                                createShortcut(favIcon, pageUrl, name);
                            } else {
                                // Without a favicon the icon is fetched over the network: pages on
                                // the search site get a fixed icon, and all others use a favicon
                                // lookup by domain.
                                String faviconUrl = "http://www.google.com/s2/favicons?domain=" + pageUrl;
                                String iconUrl = pageUrl.startsWith("https://www.google.com")
                                        ? "https://www.google.com/images/branding/product/ico/googleg_lodp.ico" : faviconUrl;
                                // ARGB_8888 keeps the alpha channel, so the favicon's transparent
                                // edges stay transparent when it is drawn onto the base icon.
                                RequestOptions options = new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888);
                                RequestBuilder<Bitmap> request = Glide.with(AdSupportedActivity.this).asBitmap();
                                request.load(iconUrl);
                                request.apply(options).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        createShortcut(bitmap, pageUrl, name);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        // Fall back to the plain app icon when the favicon can't be loaded
                                        saveShortcut(pageUrl, name.toString(),
                                                BitmapFactory.decodeResource(getResources(), R.drawable.wvc_shortcut));
                                    }
                                });
                            }
                        } else {
                            Log.w(TAG, "Showing unexpected error because page url is null");
                            Toast.makeText(AdSupportedActivity.this, R.string.generic_error_contact_support, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Throwable throwable) {
                    Log.w(TAG, "Error making shortcut ", throwable);
                    DialogUtils.showErrorDialog(AdSupportedActivity.this, R.string.shortcut_error_title, R.string.shortcut_error_message);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Keeps the container in step with the current rules: a visible container is hidden when the
     * subclass asks, and a GONE container is filled again when ads should show.
     */
    protected void updateBannerVisibility() {
        LinearLayout bannerContainer = getBannerContainer();
        if (bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE && shouldHideAds()) {
            hideAds();
        } else if (shouldShowAds() && bannerContainer != null && bannerContainer.getVisibility() == View.GONE) {
            showBannerAd();
        }
    }

    /**
     * Chooses what goes in the banner slot. With a native unit id, the first call swaps any banner
     * out for a MoPub native loader with renderers for the generic, Facebook and InMobi layouts,
     * and later calls reuse that loader; without one, a banner is loaded. When ads shouldn't show,
     * the container is collapsed.
     */
    protected void showBannerAd() {
        LinearLayout bannerContainer = getBannerContainer();
        if (bannerContainer != null) {
            if (!shouldHideAds()) {
                if (shouldShowAds()) {
                    if (nativeAdUnitId != null) {
                        // The first native setup removes any existing banner, so a banner and a
                        // native ad never share the container.
                        if (mopubNative == null) {
                            removeBanner();
                            adapterHelper = new AdapterHelper(getApplicationContext(), 0, 100);
                            MoPubNative.MoPubNativeNetworkListener nativeAdLoadListener =
                                    new NativeAdLoadListener(this);
                            mopubNative = new MoPubNative(getApplicationContext(), nativeAdUnitId,
                                    nativeAdLoadListener);
                            AdRendererFactory.registerRenderers(mopubNative, false,
                                    R.layout.main_native_ad_layout_generic,
                                    R.id.native_ad_title,
                                    R.id.native_ad_text,
                                    R.id.native_privacy_information_icon_image,
                                    R.id.native_ad_icon_image,
                                    R.id.native_call_to_action,
                                    R.layout.main_native_ad_layout_facebook, -1,
                                    R.id.native_ad_choices_relative_layout,
                                    R.layout.main_native_ad_layout_inmobi,
                                    R.id.inmobi_native_main_image,
                                    R.id.inmobi_primary_ad_view_layout);
                            loadNativeAd(mopubNative);
                        } else {
                            loadNativeAd(mopubNative);
                        }
                    } else {
                        loadBannerAd(bannerContainer);
                    }
                } else {
                    if (bannerContainer.getVisibility() != View.GONE) {
                        bannerContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Posts the native request to the main handler, so it runs after the current UI work. A null
     * loader is ignored, because the delayed reload can fire after clearAds.
     */
    private static void loadNativeAd(MoPubNative mopubNative) {
        if (mopubNative != null) {
            AppSupport.logMessage("load native ad");
            UiUtils.getMainHandler().post(() -> mopubNative.makeRequest());
        }
    }

    /**
     * The shortcut opens WebBrowser with the page URL as data. The toast appears only when
     * ShortcutHelper reports that the shortcut was added.
     */
    private void saveShortcut(String pageUrl, String title, Bitmap icon) {
        Intent shortcutIntent = new Intent(getApplicationContext(), WebBrowser.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.setData(Uri.parse(pageUrl));
        boolean shortcutAdded = ShortcutHelper.addShortcut(shortcutIntent, this, title, icon);
        if (shortcutAdded) {
            Toast.makeText(this, R.string.shortcut_created_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the AdMob interstitial once, using the app's publisher key as the unit id unless one
     * is already set, wires analytics and timing callbacks, and starts a load.
     */
    private void loadAdmobInterstitial() {
        if (admobInterstitial == null) {
            admobInterstitial = new InterstitialAd(WebViews.withConfiguration(this));
            if (interstitialAdUnitId == null) {
                interstitialAdUnitId = getApp().getPublisherKey();
            }
            admobInterstitial.setAdUnitId(interstitialAdUnitId);
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Logs whether the ad reports loaded at callback time, labelled with the
                    // current delay.
                    if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                        AppSupport.logEvent("interstitial_loaded", "admobready", String.valueOf(interstitialDelay));
                    } else {
                        AppSupport.logEvent("interstitial_loaded", "admobnot_ready", String.valueOf(interstitialDelay));
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AppSupport.logEvent("interstitial_clicked", String.valueOf(interstitialDelay), "admob");
                }

                // Dismissal starts the cooldown through markInterstitialShown.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AppSupport.logEvent("interstitial_dismissed", String.valueOf(interstitialDelay), "admob");
                    markInterstitialShown();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AppSupport.logEvent("interstitial_failed", "admob " + String.valueOf(errorCode), String.valueOf(interstitialDelay));
                    Log.w(TAG, "Error loading interstitial " + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                // Records the show time right away and keeps WebView timers running behind the ad;
                // WebView problems are logged so the ad callback itself can't fail.
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AppSupport.logEvent("interstitial_shown", String.valueOf(interstitialDelay), "admob");
                    try {
                        getApp().setLastInterstitialTime(System.currentTimeMillis());
                        refreshWebViewAfterAd();
                    } catch (Throwable throwable) {
                        Log.w(TAG, "Issues with webview.", throwable);
                        getApp().logError(throwable);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
            loadInterstitialAd();
        }
    }

    /**
     * Builds the MoPub interstitial once, choosing getAdKeyB on tablets and getAdKeyE2 on other
     * devices, wires the same analytics and timing callbacks as the AdMob path, and starts a load.
     */
    private void loadMopubInterstitial() {
        if (mopubInterstitial == null) {
            if (mopubInterstitialId == null) {
                mopubInterstitialId = UiUtils.isTablet(getApplicationContext()) ? getApp().getAdKeyB() : getApp().getAdKeyE2();
            }
            mopubInterstitial = new MoPubInterstitial(this, mopubInterstitialId);
            mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (interstitial != null && interstitial.isReady()) {
                        AppSupport.logEvent("interstitial_loaded", "ready", String.valueOf(interstitialDelay));
                    } else {
                        AppSupport.logEvent("interstitial_loaded", "not_ready", String.valueOf(interstitialDelay));
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    AppSupport.logEvent("interstitial_failed", errorCode.toString(), String.valueOf(interstitialDelay));
                    Log.w(TAG, "Error loading interstitial " + errorCode);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    AppSupport.logEvent("interstitial_shown", String.valueOf(interstitialDelay), "mopub");
                    try {
                        getApp().setLastInterstitialTime(System.currentTimeMillis());
                        refreshWebViewAfterAd();
                    } catch (Throwable throwable) {
                        Log.w(TAG, "Issues with webview.", throwable);
                        getApp().logError(throwable);
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    AppSupport.logEvent("interstitial_clicked", String.valueOf(interstitialDelay), "mopub");
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    AppSupport.logEvent("interstitial_dismissed", String.valueOf(interstitialDelay), "mopub");
                    markInterstitialShown();
                }
            });
            loadInterstitialAd();
        }
    }

    /**
     * Sets up an interstitial only for ad-eligible users while resumed and only when none exists
     * yet, so repeated calls from onResume don't create duplicates. Any failure is logged rather
     * than thrown.
     */
    protected void loadInterstitial() {
        if (shouldShowAds()) {
            try {
                if (resumed) {
                    if (admobInterstitial == null && mopubInterstitial == null) {
                        CastItAllApplication.MediationNetwork resolvedNetwork = getApp().resolveMediationNetwork();
                        // Only ADMOB and MOPUB are handled; any other resolved network leaves both
                        // interstitials null.
                        switch (resolvedNetwork) {
                            case ADMOB:
                                loadAdmobInterstitial();
                                break;
                            case MOPUB:
                                loadMopubInterstitial();
                                break;
                        }
                    }
                }
            } catch (Throwable throwable) {
                Log.w(TAG, "Error setting up interstitial", throwable);
                getApp().logError(throwable);
            }
        }
    }

    public void loadInterstitialAd() {
        if (mopubInterstitial != null) {
            // A MoPub load that has been pending for more than ten seconds gets forced to refresh
            if (interstitialPending) {
                // Example: a load requested at t=0 and retried at t=12,000 passes 0 + 10,000 <
                // 12,000, so the ad is force-refreshed and the tracking state resets. A retry at
                // t=8,000 falls through and keeps the original request time.
                if (interstitialRequestTime >= 0 && interstitialRequestTime + 10000 < System.currentTimeMillis()) {
                    AppSupport.logEvent("interstitial_force",
                            String.valueOf(System.currentTimeMillis() - interstitialRequestTime), null);
                    Log.w(TAG, "Refreshing interstitial");
                    mopubInterstitial.forceRefresh();
                    interstitialPending = false;
                    interstitialRequestTime = -1;
                    return;
                }
            }
            PinkiePie.DianePie();
            // The request time is set only on the first call of a pending run, so repeated calls
            // don't push back the ten-second deadline.
            if (!interstitialPending) {
                interstitialRequestTime = System.currentTimeMillis();
            }
            interstitialPending = true;
        } else if (admobInterstitial != null) {
            AppSupport.logMessage("Loading interstitial ad");
            new AdRequest.Builder().build();
            PinkiePie.DianePie();
        }
    }

    /**
     * Paired with registerDeepLinkReceiver through onStart and onStop; the receiver is only
     * unregistered when one was created.
     */
    protected void unregisterDeepLinkReceiver() {
        if (deepLinkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver);
        }
    }

    /**
     * Listens on the local broadcast bus for the app's deep-link action and forwards intents that
     * carry an invite referral. A new receiver is created on each onStart.
     */
    protected void registerDeepLinkReceiver() {
        deepLinkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppInviteReferral.hasReferral(intent)) {
                    launchDeepLinkActivity(intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(getString(R.string.action_deep_link));
        LocalBroadcastManager.getInstance(this).registerReceiver(deepLinkReceiver,
                intentFilter);
    }

    /**
     * Preloads a rewarded video without auto-show and then offers premium, continuing free, or a
     * trial. The trial button shows the video if it is ready, or asks for it to show as soon as it
     * loads.
     */
    public void showTrialDialog() {
        loadRewardedAd(false);
        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(this);
        builder.setTitle(R.string.trial_explanation_dialog_title);
        builder.setMessage(getString(R.string.trial_explanation_dialog_message, getApp().getVersionString()));
        builder.setPositiveLabel(R.string.get_premium_dialog_button);
        builder.setNegativeLabel(R.string.continue_with_free_dialog_button);
        builder.setNeutralLabel(R.string.try_trial_dialog_button);
        builder.setPositiveButton(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog d, DialogAction a) {
                d.dismiss();
                AppSupport.logEvent("trial_dialog", "button", "get_premium");
                // Opens the premium purchase dialog with "trailstart" as its source label; the
                // dismiss listener does nothing.
                getApp().showPremiumDialog(
                        AdSupportedActivity.this,
                        "trailstart",
                        null,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        },
                        null);
            }
        });
        builder.setNegativeButton(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog d, DialogAction a) {
                AppSupport.logEvent("trial_dialog", "button", "go_free");
                d.dismiss();
            }
        });
        builder.setNeutralButton(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog d, DialogAction a) {
                d.dismiss();
                AppSupport.logEvent("trial_dialog", "button", "trial");
                showRewardedOrLoad(false);
            }
        });

        // Shows the dialog and logs it only if the activity is still alive, so a finishing
        // activity doesn't attempt to show a window.
        if (UiUtils.isActivityAlive(this)) {
            builder.show();
            AppSupport.logEvent("trial_dialog", "shown", null);
        }
    }

    /**
     * Runnable that calls maybeShowInterstitial. It holds a strong reference, so the activity is
     * kept until the task runs; maybeShowInterstitial itself checks that the activity is resumed.
     */
    static class ShowInterstitialTask implements Runnable {
        final AdSupportedActivity activity;

        ShowInterstitialTask(AdSupportedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.maybeShowInterstitial();
        }
    }

    /**
     * Shows an interstitial once the earliest allowed time has passed, and otherwise preloads one
     * within two minutes of that time. It applies only to non-premium users while resumed, and
     * never when the subclass hides ads.
     */
    public void maybeShowInterstitial() {
        if (!isPremium() && isActivityResumed()) {
            if (shouldHideAds()) {
                return;
            }
            long lastInterstitial = getApp().getLastInterstitialTime();
            long lastRequest = getApp().getLastRequestTime();
            boolean isAcknowledged = getApp().isAcknowledged();
            // True when an interstitial has been shown since the last request was recorded.
            boolean sessionInProgress = lastRequest < lastInterstitial;
            long timeWhenAdCanBeShown;
            // Acknowledged users in that state get a flat five-minute gap after the last
            // interstitial (300,000 ms).
            if (isAcknowledged && sessionInProgress) {
                timeWhenAdCanBeShown = lastInterstitial + (5 * 60 * 1000);
            } else {
                // Otherwise the wait is the app's delay after the last request, and while a
                // session is in progress it is also no earlier than the cooldown after the last
                // interstitial. Example: request at 1,000,000 with a 60,000 delay gives 1,060,000;
                // last interstitial at 1,050,000 with a 30,000 cooldown gives 1,080,000, and the
                // later time is used.
                interstitialDelay = getApp().getInterstitialDelay();
                long afterDelay = lastRequest + interstitialDelay;
                if (sessionInProgress) {
                    // Wait for whichever comes later: the cooldown or the regular delay
                    timeWhenAdCanBeShown = lastInterstitial + getApp().getInterstitialCooldown();
                    if (timeWhenAdCanBeShown < afterDelay) {
                        timeWhenAdCanBeShown = afterDelay;
                    }
                } else {
                    timeWhenAdCanBeShown = afterDelay;
                }
            }
            if (timeWhenAdCanBeShown <= System.currentTimeMillis()) {
                // MoPub is checked before AdMob, so if both somehow exist the MoPub ad takes
                // priority.
                if (mopubInterstitial != null) {
                    if (mopubInterstitial.isReady()) {
                        interstitialPending = false;
                        interstitialShown = true;
                        // Showing clears the pending state and sets interstitialShown, so the
                        // coming onPause won't pause WebView timers under the ad.
                        PinkiePie.DianePieNull();
                    } else {
                        if (verbose) {
                            Log.w(TAG, "Interstitial wasn't ready, reloading");
                        }
                        loadInterstitialAd();
                    }
                } else if (admobInterstitial != null) {
                    if (admobInterstitial.isLoaded()) {
                        interstitialPending = false;
                        interstitialShown = true;
                        PinkiePie.DianePie();
                    } else {
                        if (verbose) {
                            Log.w(TAG, "Interstitial wasn't ready, reloading");
                        }
                        loadInterstitialAd();
                    }
                } else {
                    if (verbose) {
                        Log.w(TAG, "Interstitial ad is null when triggered");
                    }
                    AppSupport.logException(new Exception("Interstitial is null when triggering, odd!"));
                    loadInterstitial();
                }
            } else {
                long twoMinutes = 2 * 60 * 1000;
                //If the interstitial isn't ready get ready, 2 minutes before because it takes a while to load
                if (timeWhenAdCanBeShown - twoMinutes <= System.currentTimeMillis() && !isInterstitialReady()) {
                    loadInterstitialAd();
                }
            }
        }
    }

    /**
     * Logs the event and turns off the app's premium override; used as a dialog-dismiss callback.
     */
    public void onDialogDismissed(DialogInterface dialog) {
        AppSupport.logEvent("hadPremium", "true", "null");
        getApp().isPremiumOverride(false);
    }

    /**
     * Entry point for deep-link broadcasts and intents; it just delegates to the invite handler.
     */
    protected void launchDeepLinkActivity(Intent intent) {
        String msg = "launchDeepLinkActivity:" + intent;
        handleAppInvite(intent);
    }

    /**
     * Builds the Google API client with the App Invite API and auto-management tied to this
     * activity. It runs from a handler post queued in onCreate, and any setup failure is logged
     * instead of thrown.
     */
    public void initGoogleApiClient() {
        try {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            if (pendingInviteIntent != null) {
                                convertAppInvite(pendingInviteIntent);
                                pendingInviteIntent = null;
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .enableAutoManage(this, 0, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            String msg = "googleApiClient:onConnectionFailed:" + connectionResult.getErrorCode();
                            if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
                                Log.w(TAG, "onConnectionFailed because an API was unavailable");
                            }
                        }
                    })
                    .addApi(AppInvite.API)
                    .build();
        } catch (Throwable throwable) {
            Log.w(TAG, "Error initializing google api client", throwable);
            getApp().logError(throwable);
        }
    }

    /**
     * Reports the invitation as converted. A referral that came through an install is also marked
     * as installed first.
     */
    private void convertAppInvite(Intent intent) {
        final String invitationId = AppInviteReferral.getInvitationId(intent);
        if (AppInviteReferral.isOpenedFromPlayStore(intent)) {
            AppInvite.AppInviteApi.updateInvitationOnInstall(googleApiClient, invitationId);
        }
        AppInvite.AppInviteApi.convertInvitation(googleApiClient, invitationId);
    }

    /**
     * Reports the throwable wrapped under a "genrxerror" message and shows the generic
     * contact-support error dialog.
     */
    public void showError(Throwable throwable) {
        AppSupport.logException(new Exception("genrxerror", throwable));
        Log.w(TAG, "Showing unexpected error for exception ", throwable);
        DialogUtils.showErrorDialog(this, R.string.generic_error_dialog_title, R.string.generic_error_contact_support);
    }

    /**
     * True when the host of the resolved media URL is on the block list. URLs that don't start
     * with "http" (after lowercasing, which also covers https) are never blocked, and parse
     * failures give false.
     */
    public boolean isCurrentMediaBlocked(MediaInfo mediaInfo) {
        String url = mediaInfo.getUrl();
        String mediaUrl = getApp().resolveMediaUrl(url);
        boolean result = false;
        // The URL is lowercased before parsing, so the host lookup is case-insensitive as long as
        // the list holds lowercase hosts.
        if (mediaUrl != null && mediaUrl.toLowerCase().startsWith("http")) {
            try {
                URI uri = new URI(mediaUrl.toLowerCase());
                String host = uri.getHost();
                result = isHostBlocked(host);
            } catch (URISyntaxException ex) {
                try {
                    URL uri = new URL(mediaUrl.toLowerCase());
                    String host = uri.getHost();
                    result = isHostBlocked(host);
                } catch (MalformedURLException e) {
                    Log.w(TAG, e);
                }
            } catch (Throwable e) {
                Log.w(TAG, "Error creating uri for " + mediaUrl, e);
                AppSupport.logException(new Exception("Error creating uri for " + mediaUrl, e));
            }
        }
        return result;
    }

    /**
     * Exact host lookup: a list entry matches only the identical host string, not its subdomains.
     * A null or empty list is reloaded on every call, and a null host returns false.
     */
    public boolean isHostBlocked(String host) {
        if (blockedHosts == null || blockedHosts.isEmpty()) {
            blockedHosts = AdBlockList.getBlockedHosts();
        }
        if (blockedHosts != null && host != null) {
            // binarySearch returns a non-negative index only for an exact match, and that holds
            // only while the list is sorted.
            int search = Collections.binarySearch(blockedHosts, host);
            return search >= 0;
        } else {
            return false;
        }
    }

    /**
     * Cast event bridge for this activity. It holds the activity weakly, and each callback looks
     * the activity up again and skips its work when the activity has been collected.
     */
    private static class CastControlListener implements CastEventListener {
        private final WeakReference<AdSupportedActivity> activityRef;

        public CastControlListener(AdSupportedActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPlayStateChanged(MediaControl.PlayStateStatus status) {
            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                Log.w(TAG, "app status " + status);
                activity.invalidateOptionsMenu();
            }
        }

        @Override
        public void onPlaybackEnded() {

        }

        @Override
        public void onControlsHidden() {

        }

        /**
         * A play request that came back with a failure result: all launcher dialogs close, and on
         * the UI thread a failure dialog is shown unless it concerns the URL already recorded as
         * last.
         */
        @Override
        public void onMediaPlayRequested(MediaInfo info, long result, long duration, int playType, Object connInfo, MediaPlayer mediaPlayer, int retryCount) {
            String displayType = String.valueOf(playType);
            PlaybackLauncher.dismissAll();
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdSupportedActivity activity = activityRef.get();
                    if (activity != null) {
                        String appMediaUrl = activity.getApp().resolveMediaUrl(info.getUrl());
                        String lastUrl = PlaybackLauncher.getLastUrl();
                        // Avoids repeating the dialog for the same media: it shows only when no
                        // URL is recorded yet or the resolved URL doesn't contain the recorded
                        // one, which then becomes the new record.
                        if (lastUrl == null || !appMediaUrl.contains(lastUrl)) {
                            PlaybackLauncher.setLastUrl(appMediaUrl);
                            PlaybackLauncher.dismissAdDialog();
                            // The retry option is enabled only when the connection info is a
                            // ConnectionSessionInfo that reports enabled.
                            boolean enabled = connInfo != null && connInfo instanceof ConnectionSessionInfo &&
                                    ((ConnectionSessionInfo) connInfo).isEnabled();
                            PlaybackLauncher.showVideoFailedDialog(activity, displayType, info, retryCount,
                                    enabled, mediaPlayer);
                        }
                    }
                }
            });
        }

        @Override
        public void onPositionSeeked(long ms) {

        }

        @Override
        public void onMediaReplayRequested(MediaInfo info, long result, long duration, int playType, Object connInfo, MediaPlayer mediaPlayer, int retryCount) {

        }

        @Override
        public void onMediaLoaded(MediaInfo mediaInfo) {

        }

        /**
         * After media unloads, the launcher dialogs close and the activity may reopen the player
         * for whatever is still playing.
         */
        @Override
        public void onMediaUnloaded(MediaInfo mediaInfo) {
            PlaybackLauncher.dismissAll();
            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                activity.launchPlayerWhenConnected();
                activity.invalidateOptionsMenu();
            }
        }

        @Override
        public void onDurationKnown(Long duration) {

        }

        @Override
        public void onDeviceReady(ConnectableDevice viewDevice) {
            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }

        /**
         * After a connect result the menu is refreshed immediately; after 2,000 ms, queued
         * playback from a ConnectionSessionInfo callback is started and the player is launched if
         * something is playing.
         */
        @Override
        public void onDeviceConnectResult(ConnectableDevice device, final PlaybackController.ConnectCallback callback) {
            final AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                activity.invalidateOptionsMenu();
                UiUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is looked up again after the delay, because it may have
                        // been collected in those two seconds.
                        AdSupportedActivity weakActivity = activityRef.get();
                        if (weakActivity != null) {
                            if (callback != null && callback instanceof ConnectionSessionInfo) {
                                ConnectionSessionInfo connectionCallback = (ConnectionSessionInfo) callback;
                                PlaybackLauncher.playOrQueue(weakActivity,
                                        connectionCallback.getName(),
                                        connectionCallback.getSession(),
                                        connectionCallback.isEnabled());
                            }
                            weakActivity.launchPlayerWhenConnected();
                        }
                    }
                }, 2000);
            }
        }

        /**
         * Shows the connection error's message, or the generic contact-support text when the
         * message is empty.
         */
        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                String errorMessage = error.getMessage();
                Log.w(TAG, "Failed to connect ", error);
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = activity.getString(R.string.generic_error_contact_support);
                }
                DialogUtils.showErrorDialogSafely(
                        activity,
                        activity.getString(R.string.generic_error_dialog_title),
                        errorMessage,
                        null);
            }
        }

        /**
         * Pairing prompts go through the activity's cast controller so the dialog is attached to
         * the live activity.
         */
        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                PlaybackController controller = activity.getCastController();
                controller.showPairingDialog(activity, device, pairingType);
            }
        }

        @Override
        public void onSessionClosed() {
        }

        /**
         * Each error kind keeps a single dialog field: the earlier dialog is dismissed before a
         * new one replaces it, so repeated failures don't stack dialogs.
         */
        @Override
        public void onFailedToAutoPlay(ConnectableDevice device) {

            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                DialogUtils.dismissDialog(activity.autoPlayErrorDialog);
                activity.autoPlayErrorDialog = DialogUtils.createErrorDialog(activity,
                        R.string.autoplay_error_dialog_title,
                        R.string.autoplay_error_dialog_message);
            }
        }

        @Override
        public void onFailedToGoFullScreen(ConnectableDevice device) {

            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                DialogUtils.dismissDialog(activity.fullscreenErrorDialog);
                activity.fullscreenErrorDialog = DialogUtils.createErrorDialog(activity,
                        R.string.fullscreen_error_dialog_title,
                        R.string.fullscreen_error_dialog_message);
            }
        }

        @Override
        public void onSubtitleLoadFailed(ConnectableDevice device) {
            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                DialogUtils.dismissDialog(activity.subtitleErrorDialog);
                activity.subtitleErrorDialog = DialogUtils.createErrorDialog(activity,
                        R.string.subtitle_failed_to_load_title,
                        R.string.subtitle_failed_to_load_message);
            }
        }
    }

    /**
     * Pauses WebView timers by way of a throwaway WebView, since pausing timers applies to every
     * WebView in the process, and then destroys that view. Failures are logged and reported rather
     * than thrown.
     */
    protected void pauseWebViews() {
        try {
            WebView webView = getWebView(true);
            webView.pauseTimers();
            webView.destroy();
        } catch (Throwable e) {
            Log.w(TAG, "Error pausing web views", e);
            getApp().logError(e);
        }
    }

    /**
     * Resumes the process-wide WebView timers through a short-lived WebView. A null view from the
     * helper is only logged.
     */
    protected void resumeWebTimers() {
        WebView webView = WebViews.createWebView(this);
        if (webView != null) {
            webView.resumeTimers();
            webView.destroy();
        } else {
            getApp().log("Null webview on resumeTimers()");
        }
    }

    /**
     * Unregisters the consent-ready callback; called after it fires and again from onStop.
     */
    protected void removeAdListener() {
        GdprManager.removeReadyListener(this.adLoadListener);
    }

    /**
     * Returns the composite's answer; a disposed composite rejects the item and disposes it at
     * once.
     */
    public boolean addDisposable(Disposable disposable) {
        return disposables.add(disposable);
    }

    /**
     * Dialog button handler that shows the already-premium feedback message and then closes the
     * dialog.
     */
    public void onRateClicked(AppDialog dialog, DialogAction action) {
        FeedbackHelper.showAlreadyPremium(this);
        dialog.dismiss();
    }

    /**
     * Opens this package's settings page through PermissionUtils, with no extra callback.
     */
    public void openAppStore(AppDialog dialog, DialogAction action) {
        PermissionUtils.openAppSettings(this, "com.gardelia.video.castitall", null);
    }

    /**
     * Premium users edit and save the bookmark directly. Others get a premium prompt that retries
     * the same bookmark only if premium really became active, and closing the prompt refreshes the
     * UI.
     */
    protected void addBookmark(String url, String title) {
        if (isPremium()) {
            BookmarkEditorDialog.show(this, url, title, new BookmarkEditorDialog.SaveCallback() {
                @Override
                public void onSave(String url, String title) {
                    CastDatabase.insertBookmark(url, title);
                }
            });
        } else {
            PremiumPrompt.show(this, "bookmark_overflow", new PremiumPrompt.Listener() {
                        @Override
                        public void onPremiumGranted() {
                            if (isPremium()) {
                                addBookmark(url, title);
                            }
                        }
                    }, getString(R.string.bookmarks_requires_premium),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshUi();
                        }
                    });
        }
    }

    /**
     * Same premium gate as bookmarks: the shortcut dialog opens now for premium users, or after a
     * granted upgrade, and the UI refreshes when the prompt closes.
     */
    public void addToHomescreen(String title, String url, Bitmap bitmap) {
        if (isPremium()) {
            showShortcutDialog(title, url, bitmap);
        } else {
            PremiumPrompt.show(this, "add_to_homescreen",
                    new PremiumPrompt.Listener() {
                        @Override
                        public void onPremiumGranted() {
                            if (isPremium()) {
                                showShortcutDialog(title, url, bitmap);
                            }
                        }
                    }, getString(R.string.add_to_homescreen_requires_premium),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshUi();
                        }
                    });
        }
    }

    /**
     * Removes the native ad view from the container, destroys the native loader and the current
     * ad, and sets each field to null so showBannerAd sets them up again from scratch.
     */
    public void clearAds() {
        LinearLayout bannerContainer = getBannerContainer();
        if (bannerContainer != null && nativeAdView != null) {
            bannerContainer.removeView(nativeAdView);
            nativeAdView = null;
        }
        if (mopubNative != null) {
            mopubNative.destroy();
            mopubNative = null;
        }
        destroyNativeAd();
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    /**
     * Fetches the shared controller on first use and caches it for this activity.
     */
    public PlaybackController getCastController() {
        if (castController == null) {
            castController = PlaybackController.getInstance(getApp());
        }
        return castController;
    }

    /**
     * Volume keys go to the cast controller first, so they can change device volume while casting.
     * Exceptions from normal dispatch are reported and the event counts as not handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (getCastController().handleVolumeKeyEvent(event)) {
            return true;
        }
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable throwable) {
            Log.w(TAG, "Error dispatching key event", throwable);
            AppSupport.logException(throwable);
            return false;
        }
    }

    /**
     * Passes every result to the app's billing handler first and refreshes the UI after a
     * successful purchase. It then handles the invitation-sending result, and any exception is
     * shown in an error dialog instead of crashing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        try {
            String debug = "onActivityResult(" + requestCode + "," + resultCode + "," + intent;
            boolean didSucceed = getApp().handleActivityResult(requestCode, resultCode, intent);
            if (didSucceed && getApp().isPremiumCached()) {
                refreshUi();
            }
            // The invite flow's request code: success logs a share event, and any result other
            // than success or cancel shows a toast.
            if (requestCode == 58642) {
                if (resultCode == Activity.RESULT_OK) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(
                            resultCode, intent);
                    String sent = "Sent invitations " + ids.length;
                    getApp().logEvent("invite", "share_sent", (String) null);
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.error_sending_invites_dialog_message),
                            Toast.LENGTH_LONG).show();
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        } catch (Throwable throwable) {
            Log.w(AdSupportedActivity.TAG, "Error on activity result ", throwable);
            AppSupport.logException(throwable);
            DialogUtils.showErrorDialogSafely(
                    AdSupportedActivity.this,
                    getString(R.string.generic_error_dialog_title),
                    throwable.getMessage(),
                    null);
        }
    }

    /**
     * Ends the ad session for subclasses: it optionally runs the session-end hook, pauses WebView
     * timers, and asks the app to refresh the trial time left.
     */
    protected void onAdsShutdown(boolean validateSessionEnd) {
        if (validateSessionEnd) {
            onSessionEnd();
        }
        pauseWebViews();
        getApp().getTrialTimeLeft(this);
    }

    /**
     * Shows the rewarded video if one is ready. Otherwise it loads one and asks for it to show on
     * load; when already called from that load (afterLoad true), a missing video means a logged
     * error and a toast rather than another load.
     */
    protected void showRewardedOrLoad(boolean afterLoad) {
        if (MoPubRewardedVideos.hasRewardedVideo(getApp().getAdKeyE())) {
            MoPubRewardedVideos.showRewardedVideo(getApp().getAdKeyE());
        } else {
            if (!afterLoad) {
                loadRewardedAd(true);
            } else {
                AppSupport.logEvent("trial_rewarded_ad", "not_ready_on_loaded", null);
                Toast.makeText(this, R.string.generic_error_contact_support, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Global rewarded-video listener for the trial flow. It holds the activity weakly because the
     * listener is registered process-wide.
     */
    private static class RewardedVideoCallback implements MoPubRewardedVideoListener {
        private final WeakReference<AdSupportedActivity> activityRef;

        public RewardedVideoCallback(AdSupportedActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Auto-shows only when a show was requested and the video is really available. The flag is
         * cleared first so the show happens once, and the show runs 100 ms later through
         * showRewardedOrLoad(true).
         */
        @Override
        public void onRewardedVideoLoadSuccess(final String adUnitId) {
            String msg = "Mopub onRewardedVideoLoadSuccess showRewardAdWhenLoaded: " + showRewardAdWhenLoaded;
            final AdSupportedActivity activity = activityRef.get();
            final boolean forceClick = showRewardAdWhenLoaded;
            if (forceClick && MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                showRewardAdWhenLoaded = false;
                if (forceClick) {
                    UiUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.showRewardedOrLoad(true);
                            }
                        }
                    }, 100);
                }
                AppSupport.logEvent("trial_rewarded_ad", "success", String.valueOf(forceClick));
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Log.w(TAG, "mopub onRewardedVideoLoadFailure " + errorCode);
            AppSupport.logEvent("trial_rewarded_ad", "load_fail", errorCode.toString());
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                activity.refreshWebViewAfterAd();
            }
            AppSupport.logEvent("trial_rewarded_ad", "started", null);
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            String msg = "Mopub onRewardedVideoPlaybackError " + errorCode;
            AppSupport.logEvent("trial_rewarded_ad", "playback_error", errorCode.toString());
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            AppSupport.logEvent("trial_rewarded_ad", "clicked", null);
        }

        /**
         * After the video closes, the trial message with version and formatted trial time appears
         * when checkTrialExpired returns true, and the trial error dialog appears otherwise.
         */
        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            AdSupportedActivity activity = activityRef.get();
            if (activity != null) {
                if (CastItAllApplication.checkTrialExpired(activity.getApp())) {
                    DialogUtils.showErrorDialogSafely(activity,
                            activity.getString(R.string.trial_dialog_title),
                            activity.getString(R.string.trial_dialog_message,
                                    activity.getApp().getVersionString(),
                                    activity.getApp().getFormattedTrialTime()),
                            null);
                } else {
                    DialogUtils.showErrorDialog(activity, R.string.trial_dialog_title,
                            R.string.trial_dialog_error);
                }
            }
            AppSupport.logEvent("trial_rewarded_ad", "closed", null);
        }

        /**
         * The trial starts only when the reward reports success; amount and success are logged
         * either way.
         */
        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            String msg = "Mopub onRewardedVideoCompleted " + reward.isSuccessful() + " : " + reward.getAmount();
            if (reward.isSuccessful()) {
                CastItAllApplication.startTrial();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("value", String.valueOf(reward.getAmount()));
            map.put("success", String.valueOf(reward.isSuccessful()));
            AppSupport.logEventMap("trial_reward_event", map);
            AppSupport.logEvent("trial_rewarded_ad", "complete", String.valueOf(reward.getAmount()));
        }
    }

    /**
     * Starts a rewarded load and records in the shared flag whether the video should show as soon
     * as it loads.
     */
    private void loadRewardedAd(boolean checkAgainOnComplete) {
        String msg = "Load ad with RewardAdWhenLoaded: " + checkAgainOnComplete;
        getApp().getAdKeyE();
        PinkiePie.DianePie();
        showRewardAdWhenLoaded = checkAgainOnComplete;
    }

    /**
     * For non-premium users, replaces the global rewarded listener with one bound to this
     * activity, so the most recent activity to refresh its ads receives the callbacks.
     */
    private void setRewardedListener() {
        if (!getApp().isPremiumCached()) {
            MoPubRewardedVideos.setRewardedVideoListener(null);
            MoPubRewardedVideos.setRewardedVideoListener(new RewardedVideoCallback(this));
        }
    }

    /**
     * Keeps WebView timers running while an ad covers the page: it resumes them now through a
     * throwaway browser view and again at 100 ms and 1,000 ms, in case something pauses them
     * during the ad's transition.
     */
    protected void refreshWebViewAfterAd() {
        UiUtils.getMainHandler().postDelayed(() -> resumeWebTimers(), 100);
        UiUtils.getMainHandler().postDelayed(() -> resumeWebTimers(), 1000);

        WebView webView = createWebView(this, true);
        webView.resumeTimers();
        webView.destroy();
    }

    /**
     * Records that the auto-rate dialog was shown, and when it was the final prompt, records that
     * too so it is never shown again.
     */
    private void markAutoRateShown(boolean isFinal) {
        SharedPreferences.Editor preferences = AppPrefs.edit2(AdSupportedActivity.this);
        preferences.putBoolean("webvideo.auto_rate_shown", true);
        preferences.apply();
        if (isFinal) {
            preferences.putBoolean("webvideo.auto_rate_shown.final", true);
            preferences.apply();
        }
    }

    /**
     * Ads are wanted only for non-premium users for whom GdprManager.needsGdprConsent returns
     * true; every ad loading path checks this.
     */
    private boolean shouldShowAds() {
        return !isPremium() && GdprManager.needsGdprConsent(this);
    }

    /**
     * Shows the rating dialog with problem, rate and close actions, each logging whether this was
     * the first or final prompt and the remote test flag. Failures are logged instead of crashing
     * the activity.
     */
    private void showAutoRateDialog(boolean finalTime) {
        try {
            boolean isRateUsTestEnabled = isRateUsTestEnabled();
            AppSupport.logEvent("auto_rate_ab_show", "" + isRateUsTestEnabled, null);
            View.OnClickListener problemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationDrawerHandler.showFeedbackDialog(AdSupportedActivity.this);
                    AppSupport.logEvent("auto_rate_click", finalTime ? "final" : "first", "problem");
                    AppSupport.logEvent("auto_rate_click_install", "problem", "" + isRateUsTestEnabled);
                }
            };
            View.OnClickListener openStoreListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareRate();
                    FeedbackHelper.openStorePage(AdSupportedActivity.this);
                    AppSupport.logEvent("auto_rate_click", finalTime ? "final" : "first", "rate");
                    AppSupport.logEvent("auto_rate_click_install", "rate", "" + isRateUsTestEnabled);
                }
            };
            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppSupport.logEvent("auto_rate_click", finalTime ? "final" : "first", "close");
                    AppSupport.logEvent("auto_rate_click_install", "close", "" + isRateUsTestEnabled);
                }
            };
            AppSupport.logEvent("auto_rate_shown", "priorToShow", null);
            // The shown flags are written from the show listener, so a dialog that never appears
            // doesn't use up a prompt.
            FeedbackHelper.showAutoRateDialog(this,
                    problemListener,
                    openStoreListener,
                    closeListener, isRateUsTestEnabled,
                    new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            AppSupport.logEvent("auto_rate_shown", "showEvent", null);
                            markAutoRateShown(finalTime);
                        }
                    });
        } catch (Throwable throwable) {
            Log.w(TAG, "Error showing auto rate dialog.", throwable);
            AppSupport.logException(throwable);
        }
    }

    /**
     * Once some activity has paused and the user has never tapped rate, counts watched videos off
     * the main thread and may offer the rating dialog.
     */
    protected void checkAutoRate() {
        if (wasPaused) {
            SharedPreferences preferenceManager = AppPrefs.getPreferences(this);
            boolean didTap = preferenceManager.getBoolean("webvideo.rate_used", false);
            if (!didTap) {
                boolean shownAutoRate = preferenceManager.getBoolean("webvideo.auto_rate_shown", false);
                boolean shownFinalAutoRate = preferenceManager.getBoolean("webvideo.auto_rate_shown.final", false);
                disposables.add(Observable.fromCallable((Callable<Integer>) () -> CastDatabase.countWatchedVideos())
                        .subscribeOn(IoScheduler.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe((result -> {
                            // Example: with 3 watched videos and no earlier prompt, the first
                            // dialog shows. With 11 videos after the first prompt, the final one
                            // shows only when the roll from 0 to 9 lands on 5, a one-in-ten chance
                            // per check.
                            if (!shownAutoRate && result > 2) {
                                showAutoRateDialog(false);
                                AppSupport.logEvent("auto_rate", "first", null);
                            } else {
                                int rand = random.nextInt(10);
                                if (!shownFinalAutoRate && result > 10 && rand == 5) {
                                    showAutoRateDialog(true);
                                    AppSupport.logEvent("auto_rate", "final", null);
                                    AppSupport.logEvent("auto_rate_rand", String.valueOf(result), null);
                                }
                            }
                        })));
            }
        }
    }

    /**
     * Brings all three ad types up to date; called on resume when consent is ready and from the
     * consent-ready callback.
     */
    protected void refreshAds() {
        showBannerAd();
        loadInterstitial();
        setRewardedListener();
    }

    /**
     * Makes the new banner visible, turns on autorefresh and calls PinkiePie.DianePie(); premium
     * users are skipped, and any error is logged.
     */
    void requestBannerAd() {
        try {
            if (!isPremium()) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setAutorefreshEnabled(true);
                AppSupport.logMessage("Loading banner ad");
                PinkiePie.DianePie();
            }
        } catch (Throwable throwable) {
            Log.w(TAG, "Error creating ad request", throwable);
            getApp().logError(throwable);
        }
    }

    /**
     * Every app-level call goes through this cast. A different Application class is reported and
     * the ClassCastException is rethrown.
     */
    public CastItAllApplication getApp() {
        Application application = getApplication();
        try {
            return (CastItAllApplication) application;
        } catch (ClassCastException e) {
            Log.w(TAG, e);
            AppSupport.logException(new Exception("Wrong class " + application, e));
            throw e;
        }
    }

    /**
     * A NullPointerException from starting an activity is logged and reported instead of crashing.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
        }
    }

    /**
     * Posts to the UI thread so callers on any thread can use it; the only effect is hiding ads
     * once premium.
     */
    public void refreshUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAdsIfPremium();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * MoPub is told after the normal back handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MoPub.onBackPressed(this);
    }

    /**
     * Setup order: content view, verbose flag, MoPub, toolbar, native unit id, the consent-ready
     * listener, the app's ad loading, and then a posted API client setup. Subclasses overriding it
     * must call super.
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSupport.logMessage("onCreate" + getClass().getSimpleName());
        // Starts cast discovery through the shared controller before the layout is built.
        PlaybackController.getInstance((PlaybackControl) AppSupport.getHost()).initCastDiscovery(getApplicationContext());
        setContentView(getLayoutId());
        verbose = getApp().isVerboseLogging();
        MoPub.onCreate(this);
        // Toolbar setup failures are caught: the error is logged, reported and shown in a dialog
        // rather than crashing onCreate.
        try {
            toolbar = (Toolbar) findViewById(getToolbarId());
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        } catch (Throwable throwable) {
            Log.w(TAG, "Must be samsung device which fails with toolbar. ", throwable);
            getApp().logError(throwable);
            DialogUtils.showErrorDialog(this, R.string.samsung_toolbar_error_title, R.string.samsung_toolbar_error_msg);
        }
        nativeAdUnitId = getApp().getAdKeyC();
        // Registered before ad loading starts, so a consent-ready signal during loading still
        // triggers refreshAds.
        GdprManager.addReadyListener(this.adLoadListener);
        getApp().loadAds(this, new AdController() {
            @Override
            public void loadAd(Context context, String publisherId, AdController adController, Boolean test) {
                getApp().initAdsAndAnalytics(context, publisherId, adController, test);
            }

            @Override
            public void configure(Context context, boolean forChildren, boolean test, boolean hasAdvertisingConsent) {
                AppSettings.applyPrivacyChoices(context, forChildren, test, hasAdvertisingConsent);
            }

            @Override
            public String getAdUnitId() {
                return "http://www.appmaker.example/privacypolicy";
            }

            @Override
            public void dispose() {
            }
        });
        // Posted to the main handler, so the Google API client is built after onCreate has
        // returned.
        UiUtils.getMainHandler().post(() -> {
            initGoogleApiClient();
        });
        showVideoDetectionWarning();
        // Called only for its remote config read and the event it logs; the result is discarded.
        isRateUsTestEnabled();
    }

    /**
     * Releases the banner, interstitials and native ad before MoPub's own cleanup.
     */
    @Override
    protected void onDestroy() {
        AppSupport.logMessage("onDestroy " + getClass().getSimpleName());
        destroyAds();
        MoPub.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Pauses WebView timers unless an interstitial or banner click has taken over the screen. It
     * then detaches listeners, closes launcher dialogs, marks the process as paused for auto-rate,
     * and cancels the banner refresh timer.
     */
    @Override
    protected void onPause() {
        AppSupport.logMessage("onPause" + getClass().getSimpleName());
        if (!interstitialShown) {
            interstitialShown = false;
            pauseWebViews();
        }
        resumed = false;
        getCastController().onActivityPause(this, getMiniButton(), castListener, getMiniController());
        getApp().removeListener(purchaseListener);
        PlaybackLauncher.dismissAll();
        // Unregistering a receiver that isn't registered throws, so a failure is logged and
        // reported instead.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Throwable throwable) {
            Log.w(TAG, "Error unregistering", throwable);
            AppSupport.logException(throwable);
        }
        wasPaused = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        MoPub.onPause(this);
        super.onPause();
    }

    /**
     * After a granted permission, a pending download is resumed first; only when none was resumed
     * does an open subtitles dialog get to retry its request.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handlePermissionResult(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                if (granted) {
                    if (!DownloadHelper.resumePendingDownload(AdSupportedActivity.this, requestCode, permissions, grantResults, granted)) {
                        if (SubtitlesManager.getInstance().isDialogShowing()) {
                            SubtitlesManager.getInstance().resumePendingRequest(AdSupportedActivity.this);
                        }
                    }
                }
            }
        }, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        MoPub.onRestart(this);
    }

    /**
     * Order matters: resumed is set before refreshAds, because interstitial setup and banner timer
     * resumes check it.
     */
    @Override
    protected void onResume() {
        AppSupport.logMessage("OnResume " + getClass().getSimpleName());
        super.onResume();
        MoPub.onResume(this);
        resumed = true;
        resumeWebTimers();
        getApp().addListener(purchaseListener);
        getCastController().onActivityResume(this, getMiniButton(), castListener, getMiniController());
        // Before consent is ready, ads are left to the consent-ready listener registered in
        // onCreate.
        if (GdprManager.consentReady) {
            refreshAds();
        }
        checkAutoRate();
    }

    /**
     * A new deep-link receiver is registered on each start and removed in onStop.
     */
    @Override
    public void onStart() {
        AppSupport.logMessage("onStart" + getClass().getSimpleName());
        super.onStart();
        MoPub.onStart(this);
        registerDeepLinkReceiver();
    }

    /**
     * Clears background work, removes ads and the consent callback, and unregisters the deep-link
     * receiver. The matching setup happens again in onStart and onResume.
     */
    @Override
    protected void onStop() {
        AppSupport.logMessage("onStop" + getClass().getSimpleName());
        if (getDisposables() != null) {
            try {
                getDisposables().clear();
            } catch (IllegalStateException e) {
                Log.w(TAG, e);
                AppSupport.logException(e);
            }
        }
        hideAds();
        removeAdListener();
        unregisterDeepLinkReceiver();
        MoPub.onStop(this);
        super.onStop();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Creates a throwaway browser WebView, passing the flag as its breadcrumb argument.
     */
    protected WebView getWebView(boolean check) {
        return AdSupportedActivity.this.createWebView(AdSupportedActivity.this, check);
    }

    public void openUrl(String url) {
        WebBrowser.openInWebBrowser(AdSupportedActivity.this, url);
    }

    protected void hideAdsIfPremium() {
        if (isPremium()) {
            hideAds();
        }
    }

    /**
     * Opens the player for playing media, with a shared-element transition when the subclass
     * provides a view. It runs only when playerState is 3 or not positive, and when the state is
     * 3, blocked media are skipped.
     */
    private void launchPlayerWhenConnected() {
        if (!(playerState > 0) || playerState == 3) {
            Observable task = Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) {
                    // The block check runs on the I/O scheduler and returns false for any state
                    // other than 3, so media are not blocked in that case.
                    emitter.onNext(playerState == 3 && isMediaBlocked());
                }
            })
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainThreadScheduler.mainThread());
            DisposableObserver<Boolean> truemMediaObserver = new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean isBlocked) {
                    if (!isBlocked) {
                        Bundle bundle = null;
                        // The transition view comes only from subclasses that implement
                        // ViewProvider; otherwise the bundle stays null.
                        if (AdSupportedActivity.this instanceof ViewProvider) {
                            View view = ((ViewProvider) AdSupportedActivity.this).getView();
                            if (view != null) {
                                bundle = makeTransitionBundle(view);
                            }
                        }
                        getCastController().openPlayerIfPlaying(AdSupportedActivity.this, bundle);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppSupport.logException(new Exception("startplayingact", e));
                }

                @Override
                public void onComplete() {

                }
            };
            task.subscribe(truemMediaObserver);
            disposables.add(truemMediaObserver);
        }
    }

    /**
     * Premium state comes from the app's cached value, so it is read without a fresh purchase
     * lookup.
     */
    public boolean isPremium() {
        return getApp().isPremiumCached();
    }

    /**
     * False when nothing is loaded on the cast controller; otherwise the current media URL is
     * checked against the block list.
     */
    public boolean isMediaBlocked() {
        MediaInfo currentMediaInfo = getCastController().getMediaInfo();
        return currentMediaInfo != null && isCurrentMediaBlocked(currentMediaInfo);
    }

    /**
     * Receives native ad loads and holds the activity weakly, since the loader outlives individual
     * callbacks.
     */
    private static class NativeAdLoadListener implements MoPubNative.MoPubNativeNetworkListener {
        private final WeakReference<AdSupportedActivity> activityRef;

        public NativeAdLoadListener(AdSupportedActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onNativeLoad(final NativeAd nativeAd) {
            AdSupportedActivity adSupportedActivity = activityRef.get();
            if (adSupportedActivity != null) {
                // The earlier native ad is destroyed before the new one is stored, so only one is
                // kept.
                adSupportedActivity.destroyNativeAd();
                adSupportedActivity.currentNativeAd = nativeAd;
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        AppSupport.logEvent("main_ad_shown", null, null);
                    }

                    @Override
                    public void onClick(View view) {
                        AppSupport.logEvent("main_ad_clicked", null, null);
                    }
                });
                // Premium can arrive while a load is in flight; in that case the ad is dropped
                // from view through hideAdsIfPremium.
                if (!adSupportedActivity.isPremium()) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    int layoutId = R.layout.main_native_ad_layout_generic;

                    LinearLayout bannerContainer = adSupportedActivity.getBannerContainer();
                    // Clearing the container first removes any banner or older native view before
                    // the new one is inserted at index 0.
                    bannerContainer.removeAllViews();

                    LayoutInflater layoutInflater = adSupportedActivity.getLayoutInflater();
                    ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(layoutId, bannerContainer, false);
                    adSupportedActivity.nativeAdView = adSupportedActivity.adapterHelper.getAdView(
                            null, viewGroup, nativeAd,
                            new ViewBinder.Builder(0).build());
                    bannerContainer.addView(adSupportedActivity.nativeAdView, 0, layoutParams);
                    UiUtils.isLandscape(adSupportedActivity.getResources());
                    if (viewGroup != null) {
                        viewGroup.setVisibility(View.VISIBLE);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                    // Reload the native ad after one to one and a half minutes
                    int rand = random.nextInt(30000) + 60000;
                    UiUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The reload runs only if the activity still exists, is alive and
                            // resumed, and still has a loader; otherwise the reload chain stops.
                            AdSupportedActivity activity = activityRef.get();
                            if (activity != null && UiUtils.isActivityAlive(activity) &&
                                    activity.resumed && activity.mopubNative != null) {
                                loadNativeAd(activity.mopubNative);
                            }
                        }
                    }, rand);
                } else {
                    adSupportedActivity.hideAdsIfPremium();
                }
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            String msg = "native ad failed " + errorCode;
        }
    }
}
