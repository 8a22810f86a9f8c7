/*
 * An activity that shows the image being cast to a connected device, with rotate, zoom,
 * next/previous and slideshow-delay controls, plus native and interstitial ads. onResume hands
 * castListener and the cast icon to the shared PlaybackController, turns on its key handler,
 * refreshes ads and calls updateMedia, which shows the current image and title or leaves when the
 * media is no longer an image; onPause hands the same listener to onActivityPause and turns the
 * key handler off again. CastListener closes the screen when a device becomes ready or playback
 * stops, and reloads the view when the playing MediaInfo object changes. The activity owns all ad
 * objects, releasing them in destroyNativeAd and onDestroy, and its listeners reach it only
 * through WeakReferences so delayed callbacks do nothing once it has been collected.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.PinkiePie;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.WebViews;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;
import com.garvelin.cast.util.connectsdkhelper.control.ControlUtils;
import com.garvelin.cast.util.connectsdkhelper.control.CastEventListener;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.Random;

import unnamed.ViewIds;
import unnamed.ResourceLayouts;
import unnamed.StringResources;
import unnamed.DialogAction;
import com.bumptech.glide.RequestBuilder;
import unnamed.AppDialog;
import unnamed.ColorResolver;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;
import unnamed.ColorResources;
import unnamed.DrawableResources;
import unnamed.DrawableResources2;
import com.bumptech.glide.Glide;
import androidx.core.content.ContextCompat;

/**
 * Registered as the application's playback listener only while paused: onPause adds it and both
 * onResume and onDestroy remove it.
 */
public class ImageController extends AppCompatActivity implements PlaybackControl.PlaybackListener {
    private static final String TAG = ImageController.class.getSimpleName();
    private LinearLayout adContainer;
    private String interstitialAdUnitId;
    private String nativeAdUnitId;
    private MoPubNative nativeAd;
    private View nativeAdView;
    private AdapterHelper adapterHelper;
    private MoPubInterstitial interstitialAd;
    private PlaybackController castManager;
    private ImageView backgroundImage;
    private View rotateCwButton;
    private View rotateCcwButton;
    private View zoomInButton;
    private View zoomOutButton;
    private View nextButton;
    private View previousButton;
    private View helpButton;
    private View removeAdsButton;
    private Toolbar toolbar;
    private MediaInfo currentMedia;
    private Random random = new Random();
    /**
     * Gates the warning logs in maybeShowInterstitial.
     */
    private boolean debugLogging = PermissionUtils.isDebuggable();
    private TextView titleView;
    /**
     * Set true when a ready interstitial is triggered and false again on dismissal;
     * onUserLeaveHint reads it to decide whether to pause WebView timers.
     */
    private boolean interstitialShowing = false;

    /**
     * Created once per activity instance and passed to the controller on every resume and pause.
     */
    private CastEventListener castListener = new CastListener(this);

    {
        // Instance initializer, run during construction before any lifecycle callback, so every
        // later method can use castManager without a null check.
        castManager = PlaybackController.getInstance((PlaybackControl) getApplication());
    }

    /**
     * Holds the activity weakly, so keeping this listener registered with the controller does not
     * keep a finished activity alive; most callbacks are deliberately empty.
     */
    private static class CastListener implements CastEventListener {
        private WeakReference<ImageController> controllerRef;

        public CastListener(ImageController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {}

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // A device becoming ready closes this screen, and the null check covers an activity
            // that has already been collected.
            ImageController controller = controllerRef.get();
            if (controller != null) {
                controller.finish();
            }
        }

        @Override
        public void onFailedToAutoPlay(ConnectableDevice device) {
        }

        @Override
        public void onSubtitleLoadFailed(ConnectableDevice device) {
        }

        @Override
        public void onControlsHidden() {
        }

        @Override
        public void onPairingRequired(ConnectableDevice device,
                                      DeviceService deviceService,
                                      DeviceService.PairingType pairingType) {
        }

        @Override
        public void onDeviceConnectResult(ConnectableDevice device, PlaybackController.ConnectCallback result) {
        }

        @Override
        public void onSessionClosed() {
        }

        @Override
        public void onPlaybackEnded() {
        }

        @Override
        public void onFailedToGoFullScreen(ConnectableDevice device) {
        }

        @Override
        public void onPlayStateChanged(MediaControl.PlayStateStatus playState) {
            ImageController controller = controllerRef.get();
            if (controller != null) {
                // Leaves the screen once playback is no longer playing; while it is playing, the
                // comparison is by reference, so any new MediaInfo object, even one with equal
                // content, triggers a full updateMedia.
                if (!controller.castManager.isPlaying(playState)) {
                    controller.finish();
                } else {
                    MediaInfo m = controller.castManager.getMediaInfo();
                    if (controller.currentMedia != m) {
                        controller.updateMedia();
                    }
                }
            }
        }

        @Override
        public void onDurationKnown(Long durationInMs) {
        }

        @Override
        public void onMediaLoaded(MediaInfo media) {
        }

        @Override
        public void onMediaUnloaded(MediaInfo media) {
        }

        @Override
        public void onMediaPlayRequested(MediaInfo mediaInfo, long duration, long currentPosition, int volume, Object customData, MediaPlayer mediaPlayer, int lastAction) {
        }

        @Override
        public void onMediaReplayRequested(MediaInfo mediaInfo, long duration, long currentPosition, int volume, Object customData, MediaPlayer mediaPlayer, int lastAction) {
        }

        @Override
        public void onPositionSeeked(long newPos) {
        }
    }

    /**
     * Shows or hides the whole ad_and_buy container, not just the native ad view inside it.
     */
    private void setAdVisibility(int visiblity) {
        findViewById(ViewIds.ad_and_buy).setVisibility(visiblity);
    }

    /**
     * Lazily caches the container, then either tears ads down when they are disabled, re-requests
     * on the existing MoPubNative, or builds a fresh one with its helper, listener and renderers;
     * a null unit id only logs a warning.
     */
    private void loadNativeAd() {
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(ViewIds.ad_and_buy);
        }
        if (isAdsEnabled()) {
            if (nativeAdUnitId != null) {
                if (nativeAd == null) {
                    //Make sure the old one is gone first
                    destroyNativeAd();
                    // onNativeLoad later uses this helper to build the ad view, so it must exist
                    // before the request is made.
                    adapterHelper = new AdapterHelper(getApplicationContext(), 0, 100);
                    NativeAdListener listener = new NativeAdListener(this);
                    nativeAd = new MoPubNative(getApplicationContext(), nativeAdUnitId, listener);
                    // The renderers must be registered before makeRequest, or a returned ad has no
                    // layout to draw into.
                    AdRendererFactory.registerRenderers(nativeAd, true,
                            ResourceLayouts.native_ad_layout_generic,
                            ViewIds.native_ad_title, ViewIds.native_ad_text,
                            ViewIds.native_privacy_information_icon_image,
                            ViewIds.native_ad_icon_image,
                            ViewIds.native_call_to_action,
                            ResourceLayouts.native_ad_layout_facebook,
                            ResourceLayouts.native_ad_layout_admob,
                            ViewIds.native_ad_choices_relative_layout,
                            ResourceLayouts.native_ad_layout_inmobi,
                            ViewIds.inmobi_native_main_image,
                            ViewIds.inmobi_primary_ad_view_layout);
                    nativeAd.makeRequest();
                } else {
                    nativeAd.makeRequest();
                }
            } else {
                Log.w(TAG, "Unable to load native");
            }
        } else {
            destroyNativeAd();
        }
    }

    /**
     * Receives load results for the native request; like CastListener it reaches the activity only
     * through a weak reference.
     */
    private static class NativeAdListener implements MoPubNative.MoPubNativeNetworkListener {
        private final WeakReference<ImageController> controllerRef;

        public NativeAdListener(ImageController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            ImageController controller = controllerRef.get();
            if (controller != null) {
                // On failure the ad is destroyed and, five seconds later, loadNativeAd builds a
                // new one, because nativeAd is now null; repeated failures keep retrying at that
                // interval while the activity lives.
                controller.destroyNativeAd();
                // adContainer is non-null here because loadNativeAd assigns it before any request
                // can fail.
                controller.adContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageController cont = controllerRef.get();
                        if (cont != null) {
                            cont.loadNativeAd();
                        }
                    }
                }, 5000); //try again after 5 seconds
            }
        }

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            ImageController cont = controllerRef.get();
            // Ads may have been turned off between request and response, so a late result is
            // ignored in that case.
            if (cont != null && cont.isAdsEnabled()) {

                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.gravity = Gravity.CENTER;
                // Removing the old view first keeps at most one native ad view in the container.
                cont.removeNativeAdView();
                ViewGroup parent = (ViewGroup) cont.getLayoutInflater().inflate(ResourceLayouts.native_ad_layout_generic, cont.adContainer, false);
                // A null convert view makes the helper build a new view for this ad each time.
                cont.nativeAdView = cont.adapterHelper.getAdView(null, parent, nativeAd, new ViewBinder.Builder(0).build());
                if (cont.nativeAdView != null) {
                    cont.nativeAdView.setVisibility(View.VISIBLE);
                    cont.setAdVisibility(View.VISIBLE);
                    // Index 0 puts the ad in front of any other children of the container.
                    cont.adContainer.addView(cont.nativeAdView, 0, ll);
                }
                // nextInt(30000) returns 0 to 29999, so the delay lies between 60000 and 89999 ms;
                // for example a draw of 12000 schedules the reload 72 seconds out.
                int next = cont.random.nextInt(30000) + 60000;
                //Load the next native ad in 60 + (0 to 30) seconds
                UiUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageController cont = controllerRef.get();
                        if (cont != null) {
                            // The reload runs only if the activity is alive, it is between
                            // onResume and onPause (the key handler is on), and the ad has not
                            // been destroyed.
                            if (UiUtils.isActivityAlive(cont) &&
                                    cont.castManager.isKeyHandlerEnabled() && cont.nativeAd != null) {
                                cont.nativeAd.makeRequest();
                            }
                        }
                    }
                }, next);
            }
        }
    }

    /**
     * Assumes the application implements PlaybackControl; any other application class makes this
     * cast throw ClassCastException.
     */
    private PlaybackControl getCastApp() {
        return (PlaybackControl) getApplication();
    }

    /**
     * Both ad kinds follow this single flag from the application.
     */
    private boolean isAdsEnabled() {
        return getCastApp().isTrackSelected();
    }

    /**
     * The interstitial check is delayed one second and posted to the main handler, so it runs
     * after loadInterstitial has set up the ad object.
     */
    private void refreshAds() {
        loadNativeAd();
        loadInterstitial();
        UiUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                maybeShowInterstitial();
            }
        }, 1000L);
    }

    /**
     * The view is taken out of the container before the ad is destroyed, and both fields are
     * cleared so the next loadNativeAd builds from scratch.
     */
    private void destroyNativeAd() {
        if (nativeAd != null) {
            removeNativeAdView();
            nativeAd.destroy();
            nativeAd = null;
            nativeAdView = null;
        }
        // Runs even when there was nothing to destroy, so the container is always hidden
        // afterwards.
        setAdVisibility(View.GONE);
    }

    private void loadInterstitial() {
        // Must be called on the UI thread, because it creates an interstitial bound to this
        // activity.
        UiUtils.checkUiThread();
        if (interstitialAdUnitId == null) {
            // The unit id is fetched lazily and fetched again on each call while it is still null.
            interstitialAdUnitId = getCastApp().getMediaId();
        }
        if (isAdsEnabled() && interstitialAdUnitId != null) {
            try {
                // The key handler is on only between onResume and onPause, so no interstitial is
                // created while the screen is in the background.
                if (castManager.isKeyHandlerEnabled() && isAdsEnabled()) {
                    // At most one interstitial per activity; later calls leave it alone until
                    // onDestroy releases it.
                    if (interstitialAd == null) {
                        interstitialAd = new MoPubInterstitial(this, interstitialAdUnitId);
                        interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                            @Override
                            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            }

                            @Override
                            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                                Log.w(TAG, "failed " + errorCode);
                            }

                            @Override
                            public void onInterstitialShown(MoPubInterstitial interstitial) {
                                // Passes the current wall-clock time to the application each time
                                // the interstitial is shown, and again when it is dismissed.
                                getCastApp().seekTo(System.currentTimeMillis());
                                try {
                                    // WebView.resumeTimers acts on every WebView in the process,
                                    // so a throwaway instance is created just to call it and then
                                    // destroyed.
                                    WebView wv = WebViews.createWebView(ImageController.this);
                                    wv.resumeTimers();
                                    wv.destroy();
                                } catch (Throwable t) {
                                    Log.w(TAG, "Issues with webview.", t);
                                    getCastApp().logException(t);
                                }
                            }

                            @Override
                            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                            }

                            @Override
                            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                                // Clearing the flag lets onUserLeaveHint pause WebView timers
                                // again.
                                interstitialShowing = false;
                                getCastApp().seekTo(System.currentTimeMillis());
                            }
                        });
                        PinkiePie.DianePie();
                    }

                }
            } catch (Throwable t) {
                Log.w(TAG, "Odd exception starting timer.", t);
                getCastApp().logException(t);
            }
        }
    }

    /**
     * Lets the user pick a slideshow delay from radio buttons whose tags hold numbers as strings;
     * the saved timeout, defaulting to 5, selects the matching button and the button tagged -1
     * turns the slideshow off.
     */
    private void showSlideSpeedDialog() {
        final View slideView = getLayoutInflater().inflate(ResourceLayouts.slide_speed_dialog, null);
        SharedPreferences prefs = AppPreferences.getPrefs(this);
        final int timeout = prefs.getInt("pref.slide.timeout", 5);
        final boolean slideEnabled = prefs.getBoolean("pref.slide.enabled", false);
        RadioGroup slideShowRadios = (RadioGroup) slideView.findViewById(ViewIds.slideshowRadioGroup);
        final RadioGroup radioGroup = slideShowRadios;
        int radioButtonsSize = slideShowRadios.getChildCount();
        final RadioButton defaultButton;
        RadioButton toSet = null;
        for (int i = 0; i < radioButtonsSize; i++) {
            RadioButton radioButton = (RadioButton) slideShowRadios.getChildAt(i);
            // Every child of the group must be a RadioButton with a non-null tag, or this loop
            // throws.
            if (radioButton.getTag().equals("-1")) {
                toSet = radioButton;
            }
            if (radioButton.getTag().equals(String.valueOf(timeout))) {
                radioButton.setChecked(true);
            }
        }
        // The layout must contain a button tagged -1, since resumeWith uses defaultButton without
        // a null check.
        defaultButton = toSet;
        // The dialog is built and shown only inside this callback, so it appears after the
        // controller delivers its value, on the main dispatcher chosen by getContext.
        castManager.getPlaybackControl().observe(new Continuation<Boolean>() {
            @Override
            public void resumeWith(Object value) {
                // When the value is true, the off option is hidden; when it is false and the
                // slideshow is disabled, the off option is shown and checked.
                if ((Boolean) value) {
                    defaultButton.setVisibility(View.GONE);
                } else {
                    if (!slideEnabled) {
                        defaultButton.setVisibility(View.VISIBLE);
                        defaultButton.setChecked(true);
                    }
                }
                // Attached only after the initial checks, so setting up the buttons writes no
                // preferences; picking the button tagged 10 stores enabled true and timeout 10,
                // while picking -1 stores enabled false and leaves the timeout unchanged.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    int radioButtonsSize2 = radioGroup.getChildCount();
                    for (int i2 = 0; i2 < radioButtonsSize2; i2++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i2);
                        if (radioButton.getId() != checkedId) continue;
                        String tag = radioButton.getTag().toString();
                        // A tag that is not an integer makes parseInt throw inside the listener.
                        int tagValue = Integer.parseInt(tag);
                        if (tagValue < 0) {
                            //Disable slideshow
                            AppPreferences.putBoolean(ImageController.this, "pref.slide.enabled", false);
                        } else {
                            AppPreferences.putBoolean(ImageController.this, "pref.slide.enabled", true);
                            AppPreferences.putInt(ImageController.this, "pref.slide.timeout", tagValue);
                        }
                        return;
                    }
                });
                AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(
                        ImageController.this);
                builder.setCustomView(slideView, true);
                builder.setTitleRes(StringResources.slideshow_delay_dialog);
                builder.setPositiveText(StringResources.dismiss_dialog_button);
                builder.setPositiveListener(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction witch) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveColor(ColorResources.black_87_percent);
                builder.setNegativeColor(ColorResources.white_87_percent);
                builder.setNeutralColor(ColorResources.white_87_percent);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                AppDialog dialog = builder.build();
                // Shown through the helper with this activity passed along.
                DialogUtils.showDialogSafely(dialog, ImageController.this);
            }

            @Override
            public CoroutineContext getContext() {
                // Runs resumeWith on the main thread, which the view and dialog calls in it
                // require.
                return Dispatchers.getMain();
            }
        });
    }

    /**
     * Refreshes the title, image and button visibility from the controller's current media; called
     * from onResume and whenever a different MediaInfo starts playing.
     */
    private void updateMedia() {
        if (!castManager.isDeviceConnected()) {
            finish();
        }
        // The reference kept here is what CastListener compares against to detect a media change.
        currentMedia = castManager.getMediaInfo();
        if (currentMedia != null) {
            // Media that is not an image is handed to the controller to open its player, and this
            // screen closes.
            if (currentMedia.getType() != MediaInfo.MediaType.IMAGE) {
                castManager.openPlayerIfPlaying(ImageController.this);
                finish();
                return;
            }
            String url = currentMedia.getUrl();

            // A null or empty URL skips the image load, so the previous image stays on screen.
            if (!TextUtils.isEmpty(url)) {
                RequestBuilder<Bitmap> theRequest = Glide.with(this).asBitmap();
                theRequest.load((Object) ControlUtils.createThumbnailRequest(url, false));
                theRequest.into(backgroundImage);
            }
            titleView.setText(currentMedia.getTitle());
        }
        // The zoom buttons are always shown or hidden together.
        UiUtils.setVisibleOrGone(castManager.canZoomCurrentImage(), new View[]{zoomOutButton, zoomInButton});
        // Next and previous get their visibility from two separate asynchronous checks, each
        // applied on the main thread when its answer arrives.
        castManager.isMediaFeatureEnabled(new Continuation<Boolean>() {
            @Override
            public void resumeWith(Object val) {
                UiUtils.setVisibleOrGone(((Boolean) val).booleanValue(), new View[]{nextButton});
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }
        });
        castManager.isMediaFeatureSupported(new Continuation<Boolean>() {
            @Override
            public void resumeWith(Object val) {
                UiUtils.setVisibleOrGone(((Boolean) val).booleanValue(), new View[]{previousButton});
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }
        });
    }

    /**
     * Also called after the remove-ads dialog closes, so the ad state is reloaded right away.
     */
    @Override
    public void onPlaybackChanged() {
        refreshAds();
    }

    @Override
    public void onPlaybackError(int errorCode, String errorMessage) {
        // The numeric error code is turned into a string and formatted into the message together
        // with the error text.
        DialogUtils.showErrorDialogSafely(this, getString(StringResources.generic_error_dialog_title),
                getString(StringResources.purchase_error_message, "" + errorCode, errorMessage), null);
    }

    /**
     * nativeAdView is set only in onNativeLoad, after loadNativeAd has assigned adContainer, so
     * the container is non-null here.
     */
    public void removeNativeAdView() {
        if (nativeAdView != null) {
            adContainer.removeView(nativeAdView);
        }
    }

    /**
     * Works out the earliest time an interstitial may be shown, then shows it if it is ready,
     * reloads it if not, and reloads early when that time is less than a minute away.
     */
    public void maybeShowInterstitial() {
        if (isAdsEnabled() && interstitialAdUnitId != null && castManager.isKeyHandlerEnabled()) {
            boolean debugLogCopy = debugLogging;
            if (interstitialAd != null) {
                long lastShowTime = getCastApp().getLastShowTime();
                long durationMs = getCastApp().getDurationMs();
                boolean skipAllowed = getCastApp().isSkipAllowed();
                // True when the last show time is later than the duration value, which selects the
                // branch below.
                boolean lastShowIsLater = durationMs < lastShowTime;
                // Earliest time at which the interstitial may be shown
                long bufferedDuration;
                if (skipAllowed && lastShowIsLater) {
                    // With skipping allowed, the earliest time is 300000 ms (five minutes) after
                    // the last show.
                    bufferedDuration = lastShowTime + 300000L;
                } else {
                    // Otherwise the earliest time is the larger of durationMs plus the current
                    // position and, when lastShowIsLater, the last show time plus the buffered
                    // position; for example duration 1000, last show 5000, position 3000 and
                    // buffered 2000 give max(4000, 7000) = 7000.
                    long fromDuration = durationMs + getCastApp().getCurrentPosition();
                    if (lastShowIsLater) {
                        bufferedDuration = lastShowTime + getCastApp().getBufferedPosition();
                        if (bufferedDuration < fromDuration) {
                            bufferedDuration = fromDuration;
                        }
                    } else {
                        bufferedDuration = fromDuration;
                    }
                }
                if (bufferedDuration <= System.currentTimeMillis()) {
                    if (interstitialAd.isReady()) {
                        // Set before the call so that leaving the app during the interstitial does
                        // not pause WebView timers.
                        interstitialShowing = true;
                        PinkiePie.DianePieNull();
                    } else {
                        if (debugLogCopy) {
                            Log.w(TAG, "Interstitial wasn't ready, reloading");
                        }
                        PinkiePie.DianePie();
                    }
                } else if (bufferedDuration - 60000L <= System.currentTimeMillis() && !interstitialAd.isReady()) {
                    // Within 60000 ms of the earliest time and still not ready, so the same call
                    // is made ahead of time.
                    PinkiePie.DianePie();
                }
            } else {
                if (debugLogging) {
                    Log.w(TAG, "Interstitial ad is null when triggered");
                }
                // A missing interstitial at this point is reported as an exception and then
                // created, without showing anything on this pass.
                AppSupport.logException(new Exception("Interstitial is null when triggering, odd!"));
                loadInterstitial();
            }
        }
    }

    /**
     * Binds views and one shared click handler; the closing maybeShowInterstitial does nothing on
     * a new instance, since interstitialAdUnitId stays null until loadInterstitial runs from
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.image_controller_activity);
        if (PermissionUtils.STATUS_BAR_COLOR_ENABLED) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // Any failure while setting up the toolbar is logged, and the screen continues without it.
        try {
            toolbar = (Toolbar) findViewById(ViewIds.toolbar);
            // A single-space title keeps the toolbar text blank, so the image title is shown only
            // in titleView.
            toolbar.setTitle(" ");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable closeDrawable = ContextCompat.getDrawable(this, DrawableResources2.ic_keyboard_arrow_down_black_24dp);
            // Tints the down-arrow icon white, and it replaces the default up arrow.
            closeDrawable.setColorFilter(ColorResolver.resolveColor(this, ColorResources.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(closeDrawable);
        } catch (Throwable th) {
            Log.w(TAG, "Must be samsung device which fails with toolbar on playing screen. ", th);
        }
        backgroundImage = (ImageView) findViewById(ViewIds.background_image);
        rotateCcwButton = findViewById(ViewIds.rotate_ccw);
        rotateCwButton = findViewById(ViewIds.rotate_cw);
        zoomInButton = findViewById(ViewIds.zoom_in);
        zoomOutButton = findViewById(ViewIds.zoom_out);
        nextButton = findViewById(ViewIds.next);
        previousButton = findViewById(ViewIds.previous);
        helpButton = findViewById(ViewIds.help);
        titleView = (TextView) findViewById(ViewIds.image_title);
        removeAdsButton = findViewById(ViewIds.remove_ads_button);
        // Every control except help and remove-ads ends by calling maybeShowInterstitial, so
        // ordinary taps can bring up an ad.
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help and remove-ads open their own screens, so no interstitial is triggered for them
                boolean isAd = false;
                if (v.getId() == ViewIds.rotate_ccw) {
                    castManager.rotateRight();
                } else if (v.getId() == ViewIds.rotate_cw) {
                    castManager.rotateLeft();
                } else if (v.getId() == ViewIds.zoom_in) {
                    castManager.volumeUpStep2();
                } else if (v.getId() == ViewIds.zoom_out) {
                    castManager.volumeDownStep2();
                } else if (v == previousButton) {
                    // Previous and next are matched by view reference rather than id, unlike the
                    // other controls.
                    castManager.resetMediaFeature();
                } else if (v == nextButton) {
                    castManager.setMediaFeatureEnabled(false);
                } else if (v.getId() == ViewIds.help) {
                    getCastApp().showHelp(ImageController.this, null);
                    isAd = true;
                } else if (v.getId() == ViewIds.remove_ads_button) {
                    getCastApp().showDialog(ImageController.this, "image_buy_button", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After the purchase dialog closes, ads are refreshed so they reflect
                            // any change in whether they are enabled.
                            onPlaybackChanged();
                        }
                    });
                    isAd = true;
                } else if (v.getId() == ViewIds.slideshowDialogButton) {
                    showSlideSpeedDialog();
                }
                if (!isAd) {
                    maybeShowInterstitial();
                }
            }
        };
        // One listener serves all nine views; the slideshow button is looked up here because no
        // field holds it.
        UiUtils.setOnClickListeners(clicks, new View[]{rotateCcwButton, rotateCwButton, zoomInButton, zoomOutButton, helpButton, removeAdsButton, nextButton, previousButton, findViewById(ViewIds.slideshowDialogButton)});
        // Read before the first onResume, whose loadNativeAd needs this id.
        nativeAdUnitId = getCastApp().getTitle();

        maybeShowInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad, stops receiving playback callbacks, and destroys the
        // interstitial so nothing outlives the activity.
        destroyNativeAd();
        getCastApp().removeListener(this);
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as back; every other item goes to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        // Turning off the key handler here stops the delayed native reload and keeps interstitials
        // from being created or shown while the screen is in the background.
        castManager.onActivityPause(this, (CheckableImageButton) findViewById(ViewIds.cast_icon), castListener, null);
        castManager.setKeyHandlerEnabled(false);
        // Playback callbacks are received only while the screen is paused.
        getCastApp().addListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Undoes any global WebView timer pause from onUserLeaveHint, using a throwaway
            // WebView.
            WebView wv = WebViews.createWebView(this);
            wv.resumeTimers();
            wv.destroy();
        } catch (Throwable t) {
            Log.w(TAG, "Issues with webview.", t);
            getCastApp().logException(t);
        }
        // Stops playback callbacks before the controller is re-attached for the visible screen.
        getCastApp().removeListener(this);
        castManager.onActivityResume(this, (CheckableImageButton) findViewById(ViewIds.cast_icon), castListener, null);
        castManager.setKeyHandlerEnabled(true);
        // Ads are refreshed before updateMedia, which may close the screen when the media is
        // missing or not an image.
        refreshAds();
        updateMedia();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // When leaving while no interstitial is being shown, pause the webview timers
        if (!interstitialShowing) {
            interstitialShowing = false;

            try {
                if (getCastApp().isFinished()) {
                    WebView wv = WebViews.createWebView(this);
                    wv.pauseTimers();
                    wv.destroy();
                }
            } catch (Throwable th) {
                Log.w(TAG, "Issues with webview.", th);
                getCastApp().logException(th);
            }
        }
    }
}
