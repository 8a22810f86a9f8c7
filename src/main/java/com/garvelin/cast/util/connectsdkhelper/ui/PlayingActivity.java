/*
 * Drives the now-playing screen for media cast to a remote device: it binds on-screen controls to
 * a shared PlaybackController and mirrors that controller's position, duration and play state into
 * labels, a seek slider and button visibility, alongside help banners and ads. Controller events
 * arrive through CastListener, a weakly held callback that updates the screen or closes it, while
 * the app's PlaybackControl application object supplies ad, purchase and help services. Most work
 * lives between onResume and onPause: onResume registers listeners and a purchase receiver and
 * starts Rx subscriptions for banner rotation, seek-tap batching and, through updatePosition,
 * one-second state polling. onPause unregisters them and clears the shared disposables set that
 * holds every subscription. When position or duration are still unknown, retry chains keep
 * requesting them until polling can take over.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;

import com.PinkiePie;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaControl.PlayStateStatus;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.PlaybackIssue;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.TimeFormatUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.WebViews;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.ContactUsDialog;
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
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.relex.circleindicator.CircleIndicator;

import unnamed.AppDialog;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ColorResolver;
import unnamed.ColorValues;
import kotlin.coroutines.Continuation;
import unnamed.DialogAction;
import androidx.core.content.ContextCompat;
import unnamed.DrawableResources;
import unnamed.DrawableResources2;
import io.reactivex.Notification;
import kotlin.coroutines.CoroutineContext;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import kotlinx.coroutines.Dispatchers;
import unnamed.PlayerMenuIds;
import unnamed.ResourceLayouts;
import unnamed.RetryPolicy;
import unnamed.StringResources;
import io.reactivex.schedulers.Timed;
import unnamed.SubtitlesManager;
import unnamed.ViewIds;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.functions.Action;

/**
 * Every tappable control registers this activity as its click listener, and onResume adds it to
 * the PlaybackControl listeners so purchase and error events reach onPlaybackChanged and
 * onPlaybackError.
 */
public class PlayingActivity extends AppCompatActivity
		implements View.OnClickListener, PlaybackControl.PlaybackListener {

	/**
	 * Read once when the class loads; it gates the interstitial debug logs and, in rotateBanner,
	 * keeps the battery banner from taking over in debug runs.
	 */
	private static final boolean DEBUG = PermissionUtils.isDebug();

	static final String TAG = PlayingActivity.class.getName();
	/**
	 * One generator shared by every instance; it picks the first banner shown and the random delay
	 * before each native ad refresh.
	 */
	private static Random random = new Random();
	/**
	 * Static, so it spans activity instances: set when an interstitial is shown and cleared on
	 * dismissal, and onUserLeaveHint skips pausing WebView timers while it is set.
	 */
	private static boolean interstitialShowing = false;
	/**
	 * Bridges the position slider to the activity through a weak reference, so the slider holding
	 * this listener does not keep a finished activity alive; progress is a position in
	 * milliseconds because updatePosition sets the slider max to the duration.
	 */
	private static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private WeakReference<PlayingActivity> activityRef = null;
		/**
		 * True between the start and the release of a drag; showPosition reads it so polled
		 * positions do not overwrite the label under the user's finger.
		 */
		private boolean seeking = false;

		SeekBarListener(PlayingActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		public boolean isSeeking() {
			return seeking;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags update the label here; programmatic setProgress calls from
			// updatePosition already set the label themselves.
			if (fromUser) {
				PlayingActivity activity = activityRef.get();
				if (activity != null) {
					// Forced, because seeking is true during the drag and an unforced call would
					// be skipped.
					activity.showPosition(progress, true);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seeking = false;
			int progress = seekBar.getProgress();
			String tag = TAG;
			String message = "Seeking to " + progress;

			PlayingActivity activity = activityRef.get();
			if (activity != null) {
				// The seek is sent once, on release, with the final progress; e.g. releasing at
				// progress 90000 seeks to 90000 ms into the media.
				activity.getController().seekTo(progress);
			}
		}
	}

	private TextView titleView;

    /**
     * Cached on first use by getController(); every control action and state read on this screen
     * goes through it.
     */
    private PlaybackController castController = null;
    /**
     * Created with the activity and passed to the controller in onResume and onPause.
     */
    private CastEventListener castListener = new CastListener(this);

    /**
     * Receives controller events and turns them into screen updates, error dialogs or finish();
     * handlers that act re-read the weak reference and skip their work once the activity has been
     * collected.
     */
    private static class CastListener implements CastEventListener {
        private WeakReference<PlayingActivity> activityRef;

        public CastListener(PlayingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onPlaybackEnded() {
            PlayingActivity activity = activityRef.get();
            SeekBar volumeBar = null;
            // The volume bar exists only while the volume dialog is open, so both the reference
            // and its target are checked before syncing.
            if (activity != null && activity.volumeBarRef != null
                    && (volumeBar = activity.volumeBarRef.get()) != null) {
                activity.syncVolumeBar(volumeBar);
            }
        }

        /**
         * Shared by the seek, duration and session-closed events; it logs instead of acting once
         * the activity is gone.
         */
        private void refreshPosition() {
            PlayingActivity activity = activityRef.get();
            if (activity != null) {
                activity.updatePosition();
            } else {
                Log.w(TAG, "Ref gone on update position");
            }
        }

        @Override
        public void onPositionSeeked(long newPosition) {
            String tag = TAG;
            refreshPosition();
        }

        @Override
        public void onDurationKnown(Long newPosition) {
            String tag = TAG;
            String s = "position updated " + newPosition;
            refreshPosition();
        }

        @Override
        public void onPlayStateChanged(final PlayStateStatus playState) {
            final PlayingActivity activity = activityRef.get();
            if (activity != null) {
                // A loaded status refreshes position (unless the one-second poll is already live
                // and does it), controls and banners; any status other than loaded closes the
                // screen, except Unknown, which is ignored.
                if (activity.getController().isMediaLoadedStatus(playState)) {
                    if (!activity.hasActiveBackoff()) {
                        activity.updatePosition();
                    }
                    activity.refreshControls();
                    // Buffering always rotates so rotateBanner can surface the buffering banner;
                    // otherwise rotation runs only when the adapter holds at most one banner,
                    // which lets rotateBanner rebuild the full set.
                    if (playState == PlayStateStatus.Buffering) {
                        activity.rotateBanner();
                    } else if (activity.bannerAdapter.getCount() <= 1){
                        activity.rotateBanner();
                    }
                } else {
                    if (playState != PlayStateStatus.Unknown) {
                        activity.finish();
                    }
                }
            }
        }

        @Override
        public void onSessionClosed() {
            refreshPosition();
        }

        /**
         * Closes the screen when the controller reports its controls hidden.
         */
        @Override
        public void onControlsHidden() {
            PlayingActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }

        /**
         * A device-ready event also closes this screen rather than updating it.
         */
        @Override
        public void onDeviceReady(ConnectableDevice castDevice) {
            PlayingActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            PlayingActivity activity = activityRef.get();
            if (activity != null) {
                // Pairing prompts are delegated to the controller and shown over this activity.
                activity.getController().showPairingDialog(activity, device, pairingType);
            }
        }

        @Override
        public void onDeviceConnectResult(ConnectableDevice castDevice, PlaybackController.ConnectCallback callback) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice castDevice, ServiceCommandError error) {

        }

        @Override
        public void onMediaPlayRequested(MediaInfo media, long positionInSeconds, long duration, int startIndex, Object items, MediaPlayer mediaPlayer, int subtitlesDelay) {

        }

        @Override
        public void onMediaReplayRequested(MediaInfo media, long volume, long duration, int endpointChange, Object deviceVolume, MediaPlayer mediaPlayer, int loopCount) {

        }

        @Override
        public void onFailedToAutoPlay(ConnectableDevice castDevice) {
            PlayingActivity activity = activityRef.get();
            if (activity != null) {
                // The previous dialog of this kind is dismissed before a new one is created, so
                // repeated failures leave at most one autoplay error dialog; the fullscreen and
                // subtitle handlers below follow the same pattern with their own fields.
                DialogUtils.dismissDialog(activity.autoplayDialog);
                activity.autoplayDialog = DialogUtils.createErrorDialog(activity, StringResources.autoplay_error_dialog_title, StringResources.autoplay_error_dialog_message);
            }
        }
        @Override
        public void onFailedToGoFullScreen(ConnectableDevice castDevice) {
            PlayingActivity activity = activityRef.get();
            if (activity != null) {
                DialogUtils.dismissDialog(activity.fullscreenDialog);
                activity.fullscreenDialog = DialogUtils.createErrorDialog(activity, StringResources.fullscreen_error_dialog_title, StringResources.fullscreen_error_dialog_message);
            }
        }
        @Override
        public void onSubtitleLoadFailed(ConnectableDevice castDevice) {
            PlayingActivity activity = activityRef.get();
            if (activity != null) {
                DialogUtils.dismissDialog(activity.subtitleDialog);
                activity.subtitleDialog = DialogUtils.createErrorDialog(activity, StringResources.subtitle_failed_to_load_title, StringResources.subtitle_failed_to_load_message);
            }
        }
        @Override
        public void onMediaLoaded(MediaInfo v) {
            PlayingActivity activity = activityRef.get();
            if (activity != null) {
                activity.refreshPlayback();
            }
        }

        @Override
        public void onMediaUnloaded(MediaInfo v) {

        }

    }

    /**
     * Registered in onResume for the billing purchases-updated action and unregistered in onPause;
     * refreshPurchases runs before refreshAds so the ad checks see the updated purchase state.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            getPlaybackControl().refreshPurchases();
			refreshAds();
		}
	};

	/**
	 * Filled lazily from getMediaId() in initInterstitial; while it stays null no interstitial is
	 * created or shown.
	 */
	private String interstitialAdUnitId = null;
    private MoPubInterstitial interstitial = null;
    private LinearLayout adContainer;
	/**
	 * Toggled by tapping the duration label; updatePosition decides which value each state shows.
	 */
	private boolean showRemainingTime = true;
	/**
	 * Set in onResume and cleared at the end of every updatePosition call, so only the first call
	 * after a resume can start the unknown-position retry chain.
	 */
	private boolean awaitingInitialPosition = true;
    private Group playbackRateGroup;
    private View skipBackView;
    private View skipForwardView;
    private View proxyInUseView;
    private AppCompatImageView dozeWarningView;
    private ImageView playToggleView;
    private ImageView repeatButton;

    /**
     * Non-null only while the doze warning pulse runs; stopColorPulse ends and drops it.
     */
    private ValueAnimator colorAnimator;
    private View tuneView;
    private Group tuneGroup;

    @Override
    protected void onStop() {
        // A clear that throws IllegalStateException is logged and reported so the stop still
        // completes.
        if (getStopDisposables() != null) {
            try {
                getStopDisposables().clear();
            } catch (IllegalStateException e) {
                Log.w(TAG, e);
                AppSupport.logException(e);
            }
        }
        super.onStop();
    }

    /**
     * The repeat icon is tinted blue while the pref_cast_repeat preference is on and white while
     * it is off; it runs after each toggle and whenever the repeat button is shown.
     */
    private void updateRepeatTint() {
        if (AppPreferences.getPrefs(this).getBoolean("pref_cast_repeat", false)) {
            androidx.core.widget.ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(ColorResolver.getColor(this, ColorValues.wvc_blue)));
        } else {
            androidx.core.widget.ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(ColorResolver.getColor(this, ColorValues.white)));
        }
    }

	private View adView;
    private MoPubNative mopubNative;
    private AdapterHelper adapterHelper;
    private String nativeAdUnitId;

	/**
	 * Each skip tap emits true here; setupSeekTapCounters batches a burst of taps into a single
	 * skip call.
	 */
	PublishSubject<Boolean> forwardTaps = PublishSubject.create();
	PublishSubject<Boolean> backwardTaps = PublishSubject.create();
	/**
	 * Taps in the current burst, used only for the running toast text and reset when the burst is
	 * flushed.
	 */
	private int forwardCount = 0;
	private int backwardCount = 0;
    private Toolbar toolbar;
    private View subtitlesView;
    private View helpView;
    private View phoneAudioView;
    private View volumeView;
    private View previousView;
    private View nextView;
    private View fastForwardView;
    private View rewindView;
    private CheckableImageButton castIcon;
    private View playbackSpeedView;
    private View stopView;
    private TextView currentPositionView;
    private TextView durationView;
    private SeekBar positionSlider;
    private SeekBarListener seekListener;
    private Dialog subtitleDialog;
    private Dialog fullscreenDialog;
    private Dialog autoplayDialog;
    /**
     * Points at the volume dialog's slider only while that dialog is open; the weak reference plus
     * the dismiss listener's clear keep the dialog's views from outliving it.
     */
    private WeakReference<SeekBar> volumeBarRef;
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private CircleIndicator bannerIndicator;
    /**
     * True until the first rotation after a banner set is built, which then jumps to a random
     * banner instead of stepping by one.
     */
    private boolean firstBannerShow = true;

    /**
     * Fixed id 1004 and kept as a field so rotateBanner can show this exact item while the device
     * buffers.
     */
    private BannerItem bufferingBanner = new BannerItem(1004, StringResources.button_label_buffering_help, StringResources.button_label_help, StringResources.banner_message_buffering, DrawableResources2.ic_mini_buffering, v -> {
        getPlaybackControl().showHelp(PlayingActivity.this, PlaybackIssue.BUFFERING);
    });
    /**
     * Fixed id 1005; rotateBanner shows it while the doze warning icon is visible, and its tap
     * logs an event before opening battery help.
     */
    private BannerItem abruptEndBanner = new BannerItem(1005, StringResources.button_label_video_ending_abruptly, StringResources.button_label_help, StringResources.banner_message_video_ending_abruptly, DrawableResources2.ic_wvc_illo_battery_warning, v -> {
        AppSupport.logEvent("battery_banner", "true", null);
        showBatteryHelp();
    });
    /**
     * The one-second state poll; whether it is live is what hasActiveBackoff reports.
     */
    private Disposable pollDisposable;
    /**
     * The play-state retry chain started by the poll; null or disposed means the next non-playing
     * tick may start a new one.
     */
    private Disposable backoffDisposable;
    private Toast toast;


	/**
	 * Holds every Rx subscription this screen creates and is cleared in onPause, which stops
	 * polling, banner rotation, tap batching and retries together; clear, unlike dispose, leaves
	 * the set usable for the next onResume.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Cleared in onStop.
	 */
	private CompositeDisposable stopDisposables = new CompositeDisposable();


	/**
	 * Requires the Application to implement PlaybackControl; otherwise the cast throws
	 * ClassCastException.
	 */
	private PlaybackControl getPlaybackControl() {
		return ((PlaybackControl) getApplication());
	}

	private CompositeDisposable getStopDisposables() {
		return stopDisposables;
	}

	/**
	 * Gives the toolbar the shared-element name play_action_view on Lollipop and later, where
	 * transition names exist.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTransitionName() {
        if (PermissionUtils.isAtLeastLollipop) {
            toolbar.setTransitionName("play_action_view");
        }
    }

	private void setStatusBar(int color) {
		if (PermissionUtils.isAtLeastLollipop) {
			getWindow().setStatusBarColor(color);
		}
	}

	/**
	 * This stages necessary update retries to address cases where position
     * and duration updates are missed.
	 */
	private void updatePosition() {

		// Both values come from the controller's estimates; a position of -1 is treated as unknown
		// throughout this method.
		long duration = getController().getDurationMs();
		
		long pos = getController().getEstimatedPosition();
		
		// When showRemainingTime is false and the position is known, the label shows duration
		// minus position, e.g. 600000 and 150000 ms give 450000 ms; otherwise it shows the full
		// duration, and a negative duration shows zero.
		if (duration >= 0) {
			String formatDuration = TimeFormatUtils.formatDuration(
					!showRemainingTime && pos >= 0 ? duration - pos : duration);
			durationView.setText(formatDuration);
		} else {
			durationView.setText(TimeFormatUtils.formatDuration(0));
		}

		// A known position also re-checks control visibility when the skip or rewind buttons are
		// hidden but the controller now allows them, since skip buttons stay hidden until a
		// position is known.
		if (pos != -1) {
			showPosition(pos, false);
			if ((skipBackView.getVisibility() == View.GONE && getController().canSeek())
					|| (rewindView.getVisibility() == View.GONE && getController().canRewind())) {
				updateControlVisibility();
			}
		} else {
			currentPositionView.setText(TimeFormatUtils.formatDuration(0));

		}

		// With neither duration nor position known, the slider is emptied and disabled so it
		// cannot be dragged to a meaningless spot.
		if (duration <= 0 && pos == -1) {
			positionSlider.setMax(0);
			positionSlider.setProgress(0);
			positionSlider.setEnabled(false);
			// Only on the first call after resume: one request each for duration and position goes
			// out at once, then a retry chain repeats the position request through
			// PositionCallback, completing immediately whenever the one-second poll is already
			// live.
			if (awaitingInitialPosition) {
				getController().requestDuration((MediaControl.DurationListener) null);
				getController().requestPosition((MediaControl.PositionListener) null);
				disposables.add(Maybe
						.create((MaybeOnSubscribe<Boolean>) emitter -> {
							if (!hasActiveBackoff()) {
								getController().requestDuration((MediaControl.DurationListener) null);
								getController().requestPosition(new PositionCallback(this, emitter));
							} else {
								emitter.onComplete();
							}
						})
						.retryWhen(new RetryPolicy(200, TimeUnit.MILLISECONDS,15))
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean b) {
                                Log.w(PlayingActivity.TAG, "backoff updating " + getController().getDurationMs() + ":" + getController().getEstimatedPosition());
                                // A value from the chain reruns updatePosition, which, once values
                                // are known, takes the branch below and starts polling.
                                updatePosition();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) {
                                Log.w(PlayingActivity.TAG, "backoff error", t);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                Log.w(PlayingActivity.TAG, "backoff Never got position");
                            }
                        }));

			}
		} else {
			// Slider units are milliseconds, so max is the duration and progress the position; the
			// int casts hold for values up to Integer.MAX_VALUE ms, about 24.8 days.
			positionSlider.setMax((int)(duration));
			positionSlider.setProgress((int)pos);
			positionSlider.setEnabled(true);
			// Visibility refresh and polling start only when no poll is live, which keeps a single
			// poll running; each poll tick calls back into this method without starting another.
			if (!hasActiveBackoff()) {
                updateControlVisibility();
				startStatePolling();
			}
		}
		// Cleared on every pass, so a later call with unknown values does not start a second retry
		// chain.
		awaitingInitialPosition = false;

	}

    /**
     * Each control's visibility follows a controller capability; hidden controls are GONE rather
     * than INVISIBLE, so they take no layout space.
     */
    private void updateControlVisibility() {

        if (getController().canFastForward()) {
            fastForwardView.setVisibility(View.VISIBLE);
        } else {
            fastForwardView.setVisibility(View.GONE);
        }

        if (getController().canRewind()) {
            rewindView.setVisibility(View.VISIBLE);
        } else {
            rewindView.setVisibility(View.GONE);
        }

        // Skip buttons need both seek support and a known position (not -1).
        if (getController().canSeek() && getController().getEstimatedPosition() != -1) {
            skipForwardView.setVisibility(View.VISIBLE);
            skipBackView.setVisibility(View.VISIBLE);
        } else {
            skipForwardView.setVisibility(View.GONE);
            skipBackView.setVisibility(View.GONE);
        }

        UiUtils.setVisibleOrGone(getController().canChangePlayRate(), new View[]{playbackSpeedView, playbackRateGroup});

        UiUtils.setVisibleOrGone(getController().canZoomCurrentVideo() || getController().canRotateCurrentVideo(), new View[]{tuneView, tuneGroup});

        // Next and previous visibility arrive asynchronously through these continuations, whose
        // context is the main dispatcher; the resumed value is cast straight to Boolean.
        getController().isMediaFeatureEnabled(new Continuation<Boolean>() {
            @Override
            public void resumeWith(Object data) {
                UiUtils.setVisibleOrGone((Boolean) data, new View[]{nextView});
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }
        });

        getController().isMediaFeatureSupported(new Continuation<Boolean>() {
            @Override
            public void resumeWith(Object data) {
                UiUtils.setVisibleOrGone((Boolean) data, new View[]{previousView});
            }

            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }
        });
        // The repeat button appears only when a queue is enabled, and its tint is refreshed each
        // time it is shown.
        if (getController().isQueueEnabled()) {
            repeatButton.setVisibility(View.VISIBLE);
            updateRepeatTint();
        } else {
            repeatButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pulses the doze warning icon's tint from the accent color to red and back, one second each
     * way, without end; stopping any earlier pulse first keeps a single animator driving the icon.
     */
    private void startColorPulse() {
        stopColorPulse();
        int start = ColorResolver.getColor(this, ColorValues.color_accent);
        int end = ColorResolver.getColor(this, ColorValues.red_500);
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);
        colorAnimator.setDuration(1000);
        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                androidx.core.graphics.drawable.DrawableCompat.setTint(dozeWarningView.getDrawable(), (int)animator.getAnimatedValue());
            }
        });
        colorAnimator.start();
    }

    private void stopColorPulse() {
	    // Listeners are removed before end(), because end() jumps to the final value and would
	    // otherwise retint the icon once more; with no pulse running nothing happens.
	    if (colorAnimator != null) {
            colorAnimator.removeAllUpdateListeners();
            colorAnimator.end();
            colorAnimator = null;
        }
    }

    /**
     * Must run on the UI thread, which is checked first. It creates the interstitial at most once,
     * and only while ads are enabled, an ad unit id is known and a device is connected; any
     * throwable is logged and reported rather than thrown.
     */
    private void initInterstitial() {
        UiUtils.checkUiThread();
		if (interstitialAdUnitId == null) {
			interstitialAdUnitId = getPlaybackControl().getMediaId();
		}
        if (isAdsEnabled() && interstitialAdUnitId != null) {
            try {
                if (getController().isDeviceConnected() && isAdsEnabled() && interstitial == null) {
                    interstitial = new MoPubInterstitial(this, interstitialAdUnitId);
                    interstitial.setInterstitialAdListener(new InterstitialListener(this));
                    MoPubInterstitial interstitialToLoad = interstitial;
                    PinkiePie.DianePie();
                }
            } catch (Throwable t) {
                Log.w(TAG, "Odd exception starting timer.", t);
                getPlaybackControl().reportException(t);
            }
        }
	}

	/**
	 * Ticks every second; timeInterval wraps each tick with its spacing, which is ignored, and
	 * observeOn moves the work to the main thread because it touches views.
	 */
	private void startStatePolling() {
        pollDisposable = Observable
                .interval(1000, TimeUnit.MILLISECONDS)
                .timeInterval()
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<Timed<Long>>() {
                    @Override
                    public void accept(Timed<Long> ignored) {
                        PlayStateStatus playState = getController().getLastPlayStatus();
                        if (playState == PlayStateStatus.Playing) {
                            updatePosition();
                            // While playing with no known duration during the first 300000 ms of
                            // position, the duration is re-requested when the wall-clock second is
                            // a multiple of ten, e.g. 123450000 ms is second 123450, so it fires;
                            // that is roughly one request every ten ticks.
                            if (getController().getDurationMs() <= 0 && getController().getEstimatedPosition() < 300000L) {
                                long time = System.currentTimeMillis();
                                if (((time / 1000) % 10) == 0) {
                                    String tag = TAG;
                                    getController().requestDuration((MediaControl.DurationListener) null);
                                }
                            }
                        } else {
                            Log.w(TAG, "Playback state is not playing " + playState);
                            // Any other state starts a play-state retry chain unless one is
                            // already live; the chain's create block asks for the state through
                            // PlayStateCallback and completes at once if the state has meanwhile
                            // become Playing.
                            if (backoffDisposable == null || backoffDisposable.isDisposed()) {
                                backoffDisposable = Maybe.create((MaybeOnSubscribe<Boolean>) emitter -> {
                                    if (getController().getLastPlayStatus() != PlayStateStatus.Playing) {
                                        getController().requestPlayState(new PlayStateCallback(PlayingActivity.this, emitter), true);
                                    } else {
                                        Log.w(TAG, "State is playing now, ending backoff");
                                        emitter.onComplete();
                                    }
                                })
                                        .retryWhen(new RetryPolicy(1, TimeUnit.SECONDS,10))
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean b) {
                                                Log.w(PlayingActivity.TAG, "state backoff updating " + getController().getDurationMs() + ":" + getController().getEstimatedPosition());
                                                updatePosition();
                                                // Disposing and nulling the chain after a value or
                                                // completion lets the next non-playing tick start a
                                                // fresh one.
                                                disposeBackoff();
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable t) {
                                                Log.w(PlayingActivity.TAG, "state backoff error", t);
                                            }
                                        },
                                                new Action() {
                                            @Override
                                            public void run() {
                                                Log.w(PlayingActivity.TAG, "state backoff Never got position");
                                                disposeBackoff();
                                            }
                                        });
                                disposables.add(backoffDisposable);
                            }
                        }
                    }
                });

        disposables.add(pollDisposable);
    }

    /**
     * Called on every resume after onPause cleared the previous subscriptions. Each tap increments
     * the burst count and shows a running total, e.g. three forward taps with a 10 s step show "+"
     * and formatEpochTime(30000); buffer emits the burst's taps once the subject has been quiet
     * for 500 ms, so the list size is the tap count.
     */
    private void setupSeekTapCounters() {
        Observable forwardDisposable = forwardTaps.doOnEach(new Consumer<Notification<Boolean>>() {
            @Override
            public void accept(Notification<Boolean> t) {
                ++forwardCount;
                int multi = getController().getFastForwardSeconds();
                //Increase the multi based on forward count
                String string = TimeFormatUtils.formatEpochTime(forwardCount * multi * 1000);
                showToast("+" + string);
            }
        })
                .buffer(forwardTaps.debounce(500, TimeUnit.MILLISECONDS));
        disposables
                .add(forwardDisposable
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(new Consumer<List<Boolean>>() {
                    @Override
                    public void accept(List<Boolean> t) {
                        // On flush the count resets, the controller skips forward by the tap count
                        // in one call, and the toast reference is dropped so the next burst starts
                        // without cancelling it.
                        forwardCount = 0;
                        getController().getSubtitleHelper().fastForwardBy(t.size());
                        toast = null;
                    }
                }));

        // Mirrors the forward stream with the rewind step, a minus sign and rewindBy.
        Observable backwardDisposable = backwardTaps.doOnEach(new Consumer<Notification<Boolean>>() {
            @Override
            public void accept(Notification<Boolean> t) {
                ++backwardCount;
                int multi = getController().getRewindSeconds();
                //Increase the multi based on backward count
                String string = TimeFormatUtils.formatEpochTime(backwardCount * multi * 1000);
                showToast("-" + string);
            }
        })
                .buffer(backwardTaps.debounce(500, TimeUnit.MILLISECONDS));
        disposables
                .add(backwardDisposable
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(new Consumer<List<Boolean>>() {
                    @Override
                    public void accept(List<Boolean> t) {
                        backwardCount = 0;
                        getController().getSubtitleHelper().rewindBy(t.size());
                        toast = null;
                    }
                }));
    }

	/**
	 * Opens the battery warning; nothing happens when it is dismissed.
	 */
	private void showBatteryHelp() {
        BatteryWarnings.showBatteryWarning(this, false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Posted to the UI thread; shows the one-time tap-target hint over the doze warning only when
     * that icon is visible and the hint has not yet been recorded as shown.
     */
    private void showBatteryTapTarget() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dozeWarningView != null && dozeWarningView.getVisibility() == View.VISIBLE) {
                    if (!AppPreferences.hasShowedDozeHint(PlayingActivity.this)) {
                        UiUtils.showTapTarget(PlayingActivity.this, dozeWarningView, StringResources.batter_tap_target_hint_title, StringResources.batter_tap_target_hint_message, new TapTargetView.Listener() {
                            @Override
                            public void onTargetCancel(TapTargetView view) {
                                // Every outcome handled here records the hint as shown; a target click also
                                // opens the battery help.
                                super.onTargetCancel(view);
                                AppPreferences.setShowedDozeHint(AppSupport.getHost().getApplication(), true);
                            }

                            @Override
                            public void onTargetDismissed(TapTargetView view, boolean outside) {
                                super.onTargetDismissed(view, outside);
                            }

                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                AppPreferences.setShowedDozeHint(AppSupport.getHost().getApplication(), true);
                                showBatteryHelp();
                            }

                            @Override
                            public void onOuterCircleClick(TapTargetView view) {
                                super.onOuterCircleClick(view);
                                AppPreferences.setShowedDozeHint(AppSupport.getHost().getApplication(), true);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Does nothing when the controller cannot change rate. Each menu id maps to a fixed rate and
     * an unmatched id keeps the default 1.0; e.g. r1_75 sends 1.75.
     */
    private void showPlaybackSpeedMenu() {
        if (getController().canChangePlayRate()) {
            PopupMenu popup = new PopupMenu(PlayingActivity.this, playbackSpeedView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(PlayerMenuIds.playback_rate_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    double rate = 1.0;
                    if (item.getItemId() == ViewIds.r0_5) {
                        rate = .5;
                    } else if (item.getItemId() == ViewIds.r0_75) {
                        rate = .75;
                    } else if (item.getItemId() == ViewIds.r1) {
                        rate = 1;
                    } else if (item.getItemId() == ViewIds.r1_1) {
                        rate = 1.1;
                    } else if (item.getItemId() == ViewIds.r1_2) {
                        rate = 1.2;
                    } else if (item.getItemId() == ViewIds.r1_3) {
                        rate = 1.3;
                    } else if (item.getItemId() == ViewIds.r1_4) {
                        rate = 1.4;
                    } else if (item.getItemId() == ViewIds.r1_5) {
                        rate = 1.5;
                    } else if (item.getItemId() == ViewIds.r1_75) {
                        rate = 1.75;
                    } else if (item.getItemId() == ViewIds.r2) {
                        rate = 2.0;
                    }
                    getController().setPlaybackRate(rate);
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * Offered only when seeking is possible and the media lasts at least one minute; input is
     * whole minutes from 0 up to the duration in minutes rounded down, e.g. 7530000 ms gives a max
     * of 125.
     */
    private void showSkipDialog() {
        long duration = getController().getDurationMs();
        if (getController().canSeek() && duration >= 60000) {
            final int max = (int)(duration / 60000);
            View skipDialogLayout = getLayoutInflater().inflate(ResourceLayouts.change_position_dialog_layout, null);

            final EditText skipTo = (EditText) skipDialogLayout.findViewById(ViewIds.skip_to);

            skipTo.setTextColor(Color.WHITE);

            AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(this);
            builder.title(StringResources.skip_dialog_title);
            builder.backgroundColorRes(ColorValues.black_87_percent);
            builder.contentColorRes(ColorValues.white_54_percent);
            builder.positiveColorRes(ColorValues.white_87_percent);
            builder.titleColorRes(ColorValues.white_87_percent);
            builder.positiveText(StringResources.skip_dialog_button_title);
            builder.onPositive(new AppDialog.DialogButtonListener() {
                @Override
                public void onClick(AppDialog dialog, DialogAction which) {
                    String skipToText = skipTo.getText().toString();
                    if (!TextUtils.isEmpty(skipToText)) {
                        // Minutes become milliseconds, e.g. 12 seeks to 720000; an empty field
                        // seeks nowhere.
                        int skipToMinutes = Integer.parseInt(skipToText);
                        getController().seekTo(skipToMinutes * 60000);
                    }
                }
            });
            builder.negativeText(StringResources.cancel_dialog_button);
            builder.customView(skipDialogLayout, true);
            final AppDialog dialog = builder.build();
            // Check input
            skipTo.addTextChangedListener(new TextWatcher() {
                // Holds the text as it was just before each edit, so an invalid edit can be rolled
                // back.
                String previousText = null;
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    previousText = skipTo.getText().toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Text that does not parse leaves -1, which is reported and then fails the
                    // range check; e.g. with max 125, typing 130 restores the text from before the
                    // edit.
                    int parsedSkipTo = -1;
                    try {
                        parsedSkipTo = Integer.parseInt(s.toString());
                    } catch (NumberFormatException ex) {
                        AppSupport.logException(new Exception("Got a non number " + s.toString()));
                    }
                    if (parsedSkipTo > max || parsedSkipTo < 0) {
                        skipTo.setText(previousText);
                    }
                }
            });
            // The dialog is shown only while the activity is alive, and a DialogException from
            // show() is logged rather than thrown.
            if (UiUtils.isActivityAlive(this)) {
                try {
                    dialog.show();
                } catch (AppDialog.DialogException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /**
     * Gives a due interstitial its chance first, then either opens the subtitle picker or explains
     * that the receiver lacks subtitle support.
     */
    private void showSubtitles() {
        maybeShowInterstitial();
        if (getController().supportsSubtitles()) {
            createSubtitleDialog(new SubtitlesManager.SubtitleCallback() {
                @Override
                public void onSubtitleSelected(String url, String language, boolean disable) {
                    // Disabling wins over any language, and a selection with an empty language is
                    // ignored.
                    if (disable) {
                        getController().removeSubtitles();
                    } else if(!TextUtils.isEmpty(language)) {
                        getController().loadSubtitle(getApplicationContext(), url, language);
                    }
                }

                @Override
                public void onSubtitleError(Throwable t) {

                }
                @Override
                public MediaInfo getMediaInfo() {
                    return getController().getMediaInfo();
                }
            });
        } else {
            // Two not-supported messages: one for the legacy-connection check, the other naming
            // the device by its friendly name.
            if (getController().isRokuLegacyConnected()) {
                DialogUtils.showErrorDialogSafely(this,
                        getString(StringResources.subtitles_not_supported_title),
                        getString(StringResources.roku_subtitles_error), null);
            } else {
                DialogUtils.showErrorDialogSafely(this,
                        getString(StringResources.subtitles_not_supported_title),
                        getString(StringResources.subtitles_not_supported_message, getController().getFriendlyName()), null);
            }
        }
    }

    /**
     * Builds a dialog whose buttons each send one controller command; only the zoom and rotate
     * buttons the current video supports are visible, and a warning row shows while a receiver app
     * is connected.
     */
    private void showRotateZoomDialog() {
        View rotate_zoom = getLayoutInflater().inflate(ResourceLayouts.rotate_zoom_dialog, null);
        View rotateLeft = rotate_zoom.findViewById(ViewIds.rotate_ccw);
        View rotateRight = rotate_zoom.findViewById(ViewIds.rotate_cw);
        View zoomIn = rotate_zoom.findViewById(ViewIds.zoom_in);
        View zoomOut = rotate_zoom.findViewById(ViewIds.zoom_out);

        UiUtils.setVisibleOrGone(getController().canZoomCurrentVideo(), new View[]{zoomIn, zoomOut});
        UiUtils.setVisibleOrGone(getController().canRotateCurrentVideo(), new View[]{rotateLeft, rotateRight});
        UiUtils.setVisibleOrGone(getController().isReceiverAppConnected(), new View[]{rotate_zoom.findViewById(ViewIds.web_receiver_feature_warning)});

        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().rotateLeft();
            }
        });

        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().rotateRight();
            }
        });

        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().volumeUpStep2();
            }
        });

        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().volumeDownStep2();
            }
        });

        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(this);
        builder.customView(rotate_zoom, false);
        builder.title(StringResources.rotate_zoom_dialog_title);
        builder.negativeText(StringResources.dismiss_dialog_button);
        builder.onNegative(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.backgroundColorRes(ColorValues.black_87_percent);
        builder.contentColorRes(ColorValues.white_87_percent);
        builder.titleColorRes(ColorValues.white_87_percent);
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        final AppDialog dialog = builder.build();
        DialogUtils.showDialogSafely(dialog, this);
    }

    /**
     * The dialog's slider is published through volumeBarRef so CastListener.onPlaybackEnded can
     * resync it while the dialog is open; the dismiss listener clears the reference.
     */
    private void showVolumeDialog() {
        View volumeDiaLogLayout = getLayoutInflater().inflate(ResourceLayouts.volume_dialog, null);
        final SeekBar volume = (SeekBar) volumeDiaLogLayout.findViewById(ViewIds.volume_control);
        volumeBarRef = new WeakReference<SeekBar>(volume);
        View volumeLowest = volumeDiaLogLayout.findViewById(ViewIds.volume_lowest);
        View volumeHigest = volumeDiaLogLayout.findViewById(ViewIds.volume_highest);

        UiUtils.setVisibleOrGone(getController().isReceiverAppConnected(), new View[]{volumeDiaLogLayout.findViewById(ViewIds.web_receiver_feature_warning)});

        volumeLowest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().volumeDown();
            }
        });

        volumeHigest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().volumeUp();
            }
        });

        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Volume is sent only on release, with the slider's integer progress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                getController().setVolume(progress, null);
            }
        });

        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(this);
        builder.customView(volumeDiaLogLayout, false);
        builder.title(StringResources.volume_control_dialog_title);
        builder.negativeText(StringResources.dismiss_dialog_button);
        builder.onNegative(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.backgroundColorRes(ColorValues.black_87_percent);
        builder.contentColorRes(ColorValues.white_87_percent);
        builder.titleColorRes(ColorValues.white_87_percent);
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (volumeBarRef != null) {
                    volumeBarRef.clear();
                    volumeBarRef = null;
                }
            }
        });
        // A fresh volume request goes out, then the slider is set from the value the controller
        // already holds.
        getController().requestVolume((VolumeControl.VolumeListener)null);
        syncVolumeBar(volume);
        final AppDialog dialog = builder.build();
        DialogUtils.showDialogSafely(dialog, this);
    }


    /**
     * Updates title, control visibility and the toggle icon, which shows play while paused and
     * pause otherwise.
     */
    private void refreshControls() {
        titleView.setText(getController().getCurrentTitle());
        updateControlVisibility();
        playToggleView.setImageResource(getController().isPaused() ? DrawableResources2.ic_play_arrow_black_24dp_vector : DrawableResources2.ic_pause_black_24dp_vector);
    }

	private void setAdVisibility(int visibility) {
        adContainer.setVisibility(visibility);
	}


    /**
     * Skipped while the user drags the slider unless forced, so polled positions do not fight the
     * drag.
     */
    private void showPosition(long pos, boolean forceUpdate) {
		if (forceUpdate || ! seekListener.isSeeking()) {
			long d = pos;
			String formatDuration = TimeFormatUtils.formatDuration(d);
			currentPositionView.setText(formatDuration);
		}
	}

	/**
	 * Scales the controller's float volume by 100 and truncates it to slider progress, e.g. 0.357
	 * becomes 35.
	 */
	private void syncVolumeBar(SeekBar seekBar) {
        float currentVolume = getController().getVolume();
        int progress = (int) (currentVolume * 100.0f);
        seekBar.setProgress(progress);
    }

    private void addBanner(BannerItem bannerItem) {
	    bannerAdapter.addBanner(bannerItem);
    }

	/**
	 * Rebuilds the banner list from scratch. The buffering banner always comes first with its
	 * fixed id, and the rest get ids counted up from 0 in the order added, so ids shift when ad
	 * banners are left out.
	 */
	private void setupBanners() {
        bannerAdapter.clearBanners();

        addBanner(bufferingBanner);
	    // With ads enabled the list ends up with 11 banners, without ads 8, since exactly one
	    // battery banner is added either way.
	    int bannerCount = 0;
	    if (isAdsEnabled()) {
	        addBanner(new BannerItem(bannerCount++, StringResources.button_label_get_premium, StringResources.button_label_get_premium, StringResources.banner_message_get_premium, getPlaybackControl().getPremiumIcon(), view -> {
                getPlaybackControl().showPremiumDialog(PlayingActivity.this, "banner1", dialog -> refreshAds());
            }));
        }

	    addBanner(new BannerItem(bannerCount++, StringResources.button_label_having_issues_help, StringResources.button_label_help, StringResources.banner_message_having_issues, DrawableResources2.ic_wvc_illo_faq, view -> {
            getPlaybackControl().showHelp(PlayingActivity.this, null);
        }));
	    
		addBanner(new BannerItem(bannerCount++, StringResources.button_label_video_not_playing, StringResources.button_label_help, StringResources.banner_message_video_not_playing, DrawableResources2.ic_help_white_24dp, view -> {
            getPlaybackControl().showHelp(PlayingActivity.this, PlaybackIssue.VIDEO_ERROR);
        }));

        addBanner(new BannerItem(bannerCount++, StringResources.button_label_no_sound, StringResources.button_label_help, StringResources.banner_message_no_sound, DrawableResources2.ic_movie_24px, view -> {
            getPlaybackControl().showHelp(PlayingActivity.this, PlaybackIssue.NO_SOUND);
        }));

        addBanner(new BannerItem(bannerCount++, StringResources.button_label_quality, StringResources.button_label_help, StringResources.banner_message_quality, DrawableResources2.ic_help_white_24dp, view -> {
            getPlaybackControl().showHelp(PlayingActivity.this, PlaybackIssue.BAD_QUALITY);
        }));
		
        // Without a battery-optimization exemption the shared abruptEndBanner opens battery help;
        // with one, a banner with the same texts opens the disconnecting help page instead.
        if (!PermissionUtils.isIgnoringBatteryOptimizations(this)) {
            addBanner(abruptEndBanner);
        } else {
            addBanner(new BannerItem(bannerCount++, StringResources.button_label_video_ending_abruptly, StringResources.button_label_help, StringResources.banner_message_video_ending_abruptly, DrawableResources2.ic_wvc_illo_battery_warning, view -> {
                getPlaybackControl().showHelp(PlayingActivity.this, PlaybackIssue.DISCONNECTING);
            }));
        }

        if (isAdsEnabled()) {
            addBanner(new BannerItem(bannerCount++, StringResources.button_label_bookmarks, StringResources.button_label_get_premium, StringResources.banner_message_bookmarks, getPlaybackControl().getPremiumIcon(), view -> {
                getPlaybackControl().showPremiumDialog(PlayingActivity.this, "banner2", dialog -> refreshAds());
            }));
        }

		
		addBanner(new BannerItem(bannerCount++, StringResources.button_label_skipping, StringResources.button_label_help, StringResources.banner_message_skipping, DrawableResources2.ic_replay_white_64dp, view -> {
            getPlaybackControl().showHelp(PlayingActivity.this, PlaybackIssue.SKIPPING);
        }));
		
		addBanner(new BannerItem(bannerCount++, StringResources.button_label_ask_question, StringResources.button_label_contact_support, StringResources.banner_message_issues_not_on_faq, DrawableResources2.ic_wvc_illo_support, view -> {
            showFeedbackDialog();
        }));

        if (isAdsEnabled()) {
            addBanner(new BannerItem(bannerCount++, StringResources.button_label_seeing_video_ads, StringResources.button_label_help, StringResources.banner_message_seeing_video_ads, DrawableResources2.ic_movie_white_24dp, view -> {
                getPlaybackControl().showHelp(PlayingActivity.this, PlaybackIssue.VIDEO_ADS);
            }));
        }

    }

    /**
     * Opens the contact dialog with no email required and a fixed subject prefix; a successful
     * send needs no follow-up here.
     */
    private void showFeedbackDialog() {
		final ContactUsDialog.ResponseValidator validator = new ContactUsDialog.ResponseValidator() {
			@Override
			public void onSuccess() {
			}
			
			@Override
			public boolean isEmailExpected() {
				return false;
			}
		};
		ContactUsDialog.ContactUsDialogBuilder dialog = new ContactUsDialog.ContactUsDialogBuilder(this, validator);
		dialog.setInputHintRes(StringResources.faq_contact_us_user_message_label);
		dialog.setEditTextLabelRes(StringResources.faq_contact_us_user_message_long_description);
		dialog.setSubjectPrefix("Playing Feedback for"); 

        dialog.show();
	}


	/**
	 * Returns whatever SubtitlesManager shows for the current media; the callers here ignore the
	 * returned dialog.
	 */
	public Dialog createSubtitleDialog(final SubtitlesManager.SubtitleCallback callback) {
		return SubtitlesManager.getInstance().showSubtitlesDialog(this, callback, getController().getMediaInfo());
	}

	@Override
	public void onPlaybackChanged() {
		refreshAds();
	}

	/**
	 * The error code and message are formatted into the purchase error text and shown in a generic
	 * error dialog.
	 */
	@Override
	public void onPlaybackError(int code, String message) {
		DialogUtils.showErrorDialogSafely(this, getString(StringResources.generic_error_dialog_title),
				getString(StringResources.purchase_error_message, "" + code, message), null);
	}

	/**
	 * Looks up the container if it is not yet set. With ads enabled and a unit id, the first call
	 * creates the native loader, registers the layout renderers and requests an ad, and later
	 * calls reuse the loader for another request; with ads off all ad views are removed.
	 */
	private void loadNativeAd() {
        if (adContainer == null) {
            adContainer = (LinearLayout)findViewById(ViewIds.ad_layout);
        }

		if (isAdsEnabled()) {
            if (nativeAdUnitId != null) {
                if (mopubNative == null) {
                    // Leftover ad views are cleared before a new loader starts.
                    removeAdViews();
                    adapterHelper = new AdapterHelper(getApplicationContext(), 0, 100);
                    MoPubNative.MoPubNativeNetworkListener nativeNetworkListener =
                            new NativeListener(this);
                    mopubNative = new MoPubNative(getApplicationContext(), nativeAdUnitId, nativeNetworkListener);
                    AdRendererFactory.registerRenderers(mopubNative, true,
                            ResourceLayouts.native_ad_layout_generic,
                            ViewIds.native_ad_title, ViewIds.native_ad_text, ViewIds.native_privacy_information_icon_image,
                            ViewIds.native_ad_icon_image, ViewIds.native_call_to_action,
                            ResourceLayouts.native_ad_layout_facebook,
                            ResourceLayouts.native_ad_layout_admob,
                            ViewIds.native_ad_choices_relative_layout,
                            ResourceLayouts.native_ad_layout_inmobi, ViewIds.inmobi_native_main_image, ViewIds.inmobi_primary_ad_view_layout);
                    mopubNative.makeRequest();
                } else {
                    mopubNative.makeRequest();
                }

            } else {
                Log.w(TAG, "Unable to load native");
            }
		} else {
			removeAdViews();
		}
	}

	/**
	 * Nulling after dispose lets the poll's null-or-disposed check start a fresh chain.
	 */
	private void disposeBackoff() {
        if (backoffDisposable != null)
            backoffDisposable.dispose();
        backoffDisposable = null;
	}

	/**
	 * Native ad callbacks that hold the activity weakly: a loaded ad replaces the current one and
	 * schedules the next request, and a failure clears the ads and retries loading after 5000 ms.
	 */
	private static class NativeListener implements MoPubNative.MoPubNativeNetworkListener {
		private final WeakReference<PlayingActivity> activityRef;

		public NativeListener(PlayingActivity playingActivity) {
			activityRef = new WeakReference<PlayingActivity>(playingActivity);
		}
		@Override
		public void onNativeLoad(NativeAd nativeAd) {
			PlayingActivity pa = activityRef.get();
			// An ad that arrives after ads were turned off is dropped.
			if (pa != null && pa.isAdsEnabled()) {
				String tag = TAG;
				nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
					
					@Override
					public void onImpression(View view) {
						String tag = TAG;
					}
					
					@Override
					public void onClick(View view) {
						String tag = TAG;
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				// The old ad view is removed before the new one is inflated, so the container
				// holds one native ad at a time.
				pa.removeCurrentAdView();
				
		        ViewGroup parent = pa.adContainer;
		        ViewGroup adView = (ViewGroup) pa.getLayoutInflater().inflate(ResourceLayouts.native_ad_layout_generic, parent, false);
		        View v = pa.adapterHelper.getAdView(null, adView, nativeAd, new ViewBinder.Builder(0).build());
				pa.adView = v;
				if (pa.adView != null) {
					pa.adView.setVisibility(View.VISIBLE);
					pa.setAdVisibility(View.VISIBLE);
				}

				pa.adContainer.addView(pa.adView, 0, params);
				// The refresh delay is 60000 ms plus a random 0 to 29999 ms; the request fires
				// only if the activity is still alive and a device is still connected.
				int startMillis = random.nextInt(30000) + 60000;
				UiUtils.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						PlayingActivity pa = activityRef.get();
						if (pa != null && UiUtils.isActivityAlive(pa) && pa.getController().isDeviceConnected()) {
							if (pa.mopubNative != null) {
								pa.mopubNative.makeRequest();
							}
						}
					}
				}, startMillis);
			}
		}
		
		@Override
		public void onNativeFail(final NativeErrorCode errorCode) {
			String tag = TAG;
			String string = "native ad failed " + errorCode;
			PlayingActivity pa = activityRef.get();
			if (pa != null) {
				// Failure tears down the loader, so the delayed loadNativeAd builds a new one.
				pa.removeAdViews();
				pa.adContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						PlayingActivity pa = activityRef.get();
						if (pa != null) {
							pa.loadNativeAd();
						}
					}
				}, 5000);
			}
		}
	}

	/**
	 * Reports whether pollDisposable, the one-second state poll, is live; callers use it to skip
	 * work the poll already does.
	 */
	private boolean hasActiveBackoff() {
        return pollDisposable != null && !pollDisposable.isDisposed();
    }


	private boolean isAdsEnabled() {
		return getPlaybackControl().areAdsEnabled();
	}

	/**
	 * Reloads the native ad, makes sure an interstitial exists, then checks for a due interstitial
	 * one second later on the main handler.
	 */
	private void refreshAds() {
		loadNativeAd();
		initInterstitial();
		UiUtils.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				maybeShowInterstitial();
			}
		}, 1000);
				
	}

	/**
	 * Closes the screen when there is no media. Image media hands off to the controller's player
	 * and closes this screen; anything else refreshes position and controls, the proxy notice and
	 * the doze warning.
	 */
	private void refreshPlayback() {
		if (getController().getMediaInfo() != null) {
            MediaInfo mediaInfo = getController().getMediaInfo();

            if (mediaInfo != null && mediaInfo.getType() == MediaInfo.MediaType.IMAGE) {
                getController().openPlayerIfPlaying(PlayingActivity.this);
                finish();
                return;
            }

            updatePosition();
            refreshControls();
            // The proxy notice shows when PlaybackControl reports the proxy enabled or
            // isKorzEnabled() is true, and tapping it opens the routing warning.
            if (getPlaybackControl().isProxyEnabled() || getController().isKorzEnabled()) {
                proxyInUseView.setVisibility(View.VISIBLE);
                proxyInUseView.setOnClickListener(this);
            } else {
                proxyInUseView.setVisibility(View.GONE);
            }
            // Whether the device needs keep-alive arrives asynchronously: true logs an event,
            // shows the doze warning and pulses it, false hides it and stops the pulse.
            getController().needsKeepAliveOnDevice(new Continuation<Boolean>() {
                @Override
                public void resumeWith(Object data) {
                    if (!(Boolean) data) {
                        dozeWarningView.setVisibility(View.GONE);
                        stopColorPulse();
                    } else {
                        AppSupport.logEvent("triangle_shown", "true", null);
                        dozeWarningView.setVisibility(View.VISIBLE);
                        dozeWarningView.setOnClickListener(PlayingActivity.this::onClick);
                        startColorPulse();
                    }
                    // Runs in both cases, but the hint itself appears only while the warning is
                    // visible.
                    showBatteryTapTarget();
                }

                @Override
                public CoroutineContext getContext() {
                    return Dispatchers.getMain();
                }
            });
		} else {
			finish();
		}
	}

	
	/**
	 * Inflates the layout, wires every control to onClick and builds the banner pager;
	 * state-dependent work waits for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSupport.logMessage("OnCreate " + this);
		// Primes the cached controller before cast discovery starts.
		getController();
        PlaybackController.getInstance(getPlaybackControl()).initCastDiscovery(getApplicationContext());
		setContentView(ResourceLayouts.playing);
        setStatusBar(Color.BLACK);
		// Toolbar setup is wrapped because some devices throw here; the screen continues without
		// the custom up icon.
		try {
			toolbar =
					(Toolbar) this.findViewById(ViewIds.toolbar);
			toolbar.setTitle(" ");
			setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable myCloseImage = ContextCompat.getDrawable(this,
                    DrawableResources2.ic_keyboard_arrow_down_black_24dp);
            myCloseImage.setColorFilter(ColorResolver.getColor(this, ColorValues.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(myCloseImage);
            applyTransitionName();
		} catch (Throwable t) {
			Log.w(TAG, "Must be samsung device which fails with toolbar on playing screen. ", t);
		}
		titleView = (TextView) findViewById(ViewIds.playing_title);
        castIcon = ((CheckableImageButton) findViewById(ViewIds.cast_icon));
        subtitlesView = findViewById(ViewIds.subtitles_view);
        subtitlesView.setOnClickListener(this);
        phoneAudioView = findViewById(ViewIds.phone_audio_view);
        phoneAudioView.setOnClickListener(this);
        helpView = findViewById(ViewIds.help_view);
        helpView.setOnClickListener(this);
        volumeView = findViewById(ViewIds.volume_view);
        volumeView.setOnClickListener(this);
        previousView = findViewById(ViewIds.previous);
        previousView.setOnClickListener(this);
        nextView = findViewById(ViewIds.next);
        nextView.setOnClickListener(this);
        fastForwardView = findViewById(ViewIds.fast_forward);
        fastForwardView.setOnClickListener(this);
        rewindView = findViewById(ViewIds.rewind);
        rewindView.setOnClickListener(this);
        playbackSpeedView = findViewById(ViewIds.playback_speed);
        playbackSpeedView.setOnClickListener(this);
        tuneView = findViewById(ViewIds.tune);
        tuneView.setOnClickListener(this);
        tuneGroup = (Group) findViewById(ViewIds.tune_group);
        playbackRateGroup = (Group) findViewById(ViewIds.playback_rate_group);
        playToggleView = (ImageView) findViewById(ViewIds.play_toggle);
        playToggleView.setOnClickListener(this);
        stopView = findViewById(ViewIds.stop);
        stopView.setOnClickListener(this);
        repeatButton = (ImageView) findViewById(ViewIds.repeat);
        repeatButton.setOnClickListener(this);
        currentPositionView = (TextView) findViewById(ViewIds.current_position);
        currentPositionView.setOnClickListener(this);
        durationView = (TextView) findViewById(ViewIds.duration);
        durationView.setOnClickListener(this);
        positionSlider = (SeekBar) findViewById(ViewIds.position_slider);
        seekListener = new SeekBarListener(this);
        positionSlider.setOnSeekBarChangeListener(seekListener);
        positionSlider.setProgress(40);
        skipBackView = findViewById(ViewIds.skip_back);
        skipBackView.setOnClickListener(this);
        skipForwardView = findViewById(ViewIds.skip_forward);
        skipForwardView.setOnClickListener(this);

        // Help is shown only when PlaybackControl enables it.
        if (getPlaybackControl().isHelpEnabled()) {
            helpView.setVisibility(View.VISIBLE);
        } else {
            helpView.setVisibility(View.GONE);
        }

        // Stored now; loadNativeAd only logs while it is null.
        nativeAdUnitId = getPlaybackControl().getNativeAdUnitId();

        proxyInUseView = findViewById(ViewIds.proxy_in_use);
        dozeWarningView = (AppCompatImageView) findViewById(ViewIds.doze_warning);
        setupBannerPager();
	}

    /**
     * The interstitial survives pause and resume and is destroyed only here.
     */
    @Override
    protected void onDestroy() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
        super.onDestroy();
    }

    /**
     * Skips any shared-element return transition and closes directly.
     */
    @Override
    public void supportFinishAfterTransition() {
	    finish();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Handle home (i.e. back) just like the hardware
			// back button.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public CompositeDisposable getDisposables() {
		return disposables;
	}
	/**
	 * Lazily fetches and caches the PlaybackController instance for this application.
	 */
	public PlaybackController getController() {
		if (castController == null) {
			castController = PlaybackController.getInstance(((PlaybackControl)getApplication()));
		}
		return castController;
	}

    @Override
	public void finish() {
	    super.finish();
	}

    /**
     * Removes only the tracked native ad view, leaving other container children in place.
     */
    public void removeCurrentAdView() {
		if (adView != null) {
			adContainer.removeView(adView);
		}
	}

	/**
	 * Works out when the next interstitial is due from the last interstitial time L and playback
	 * start time S. If L is after S and the short delay is on, it is due at L + 300000. Otherwise,
	 * with initial delay D, it is due at the later of L plus the interval and S + D when L is
	 * after S, else at S + D. E.g. S 1000000, L 2000000, interval 900000, D 120000 give 2900000.
	 */
	public void maybeShowInterstitial() {
        if (isAdsEnabled() && interstitialAdUnitId != null && getController().isDeviceConnected()) {
            if (interstitial != null) {
                long nextTime = getPlaybackControl().getLastInterstitialTime();
                long duration = getPlaybackControl().getPlaybackStartTime();

				boolean videoReachedEnd = duration < nextTime;

				if (getPlaybackControl().isShortInterstitialDelay() && videoReachedEnd) {
					nextTime += 300000;
				} else {
					duration += getPlaybackControl().getInitialAdDelay();
					if (videoReachedEnd) {
						nextTime += getPlaybackControl().getInterstitialInterval();
						if (nextTime < duration) {
							nextTime = duration;
						}
					} else {
						nextTime = duration;
					}
				}
				// When due, PinkiePie.DianePieNull() is called if the interstitial is ready and
				// PinkiePie.DianePie() if not; within the 60000 ms before it is due, an unready
				// interstitial gets PinkiePie.DianePie().
				if (nextTime <= System.currentTimeMillis()) {
					if (interstitial.isReady()) {
						interstitialShowing = true;
						MoPubInterstitial interstitialToShow = interstitial;
						PinkiePie.DianePieNull();
					} else {
						if (DEBUG) {
							Log.w(TAG, "Interstitial wasn't ready, reloading");
						}
						MoPubInterstitial interstitialToLoad = interstitial;
						PinkiePie.DianePie();
					}

				} else if (nextTime - 60000 <= System.currentTimeMillis()) {
					if (!interstitial.isReady()) {
						MoPubInterstitial interstitialToLoad = interstitial;
						PinkiePie.DianePie();
					}
				}
			} else {
				// A null interstitial at this point is reported as an exception and
				// initInterstitial is tried again.
				if (DEBUG) {
					Log.w(TAG, "Interstitial ad is null when triggered");
				}
				AppSupport.logException(new Exception("Interstitial is null when triggering, odd!"));
				initInterstitial();
			}
		}
	}

    /**
     * Interstitial callbacks that hold the activity weakly; only the shown and dismissed events
     * act.
     */
    private static class InterstitialListener implements MoPubInterstitial.InterstitialAdListener{

		private WeakReference<PlayingActivity> activityRef;

		InterstitialListener(PlayingActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onInterstitialLoaded(MoPubInterstitial interstitial) {
			if (interstitial.isReady()) {
				if (DEBUG) {
					String tag = TAG;
				}
			} else {
				if (DEBUG) {
					String tag = TAG;
				}
			}
		}

		@Override
		public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		}

		@Override
		public void onInterstitialShown(MoPubInterstitial interstitial) {
			PlayingActivity playingActivity = activityRef.get();
			if (playingActivity != null) {
				long offset = System.currentTimeMillis();
				playingActivity.getPlaybackControl().seekTo(offset);
				try {
					// WebView timers are process-wide, so resuming them on a throwaway WebView
					// resumes them for every WebView in the app.
					WebView webView = WebViews.createWebView(playingActivity);
					webView.resumeTimers();
					WebViews.destroyWebView(webView);
				} catch (Throwable t) {
					Log.w(TAG, "Issues with webview.", t);
					playingActivity.getPlaybackControl().reportException(t);
				}
			}
		}

		@Override
		public void onInterstitialClicked(MoPubInterstitial interstitial) {
		}

		@Override
		public void onInterstitialDismissed(MoPubInterstitial interstitial) {
			PlayingActivity playingActivity = activityRef.get();
			// Cleared before the activity check, so the static flag resets even if the activity is
			// gone.
			interstitialShowing = false;
			if (playingActivity != null) {
				playingActivity.getPlaybackControl().seekTo(System.currentTimeMillis());
				playingActivity.getPlaybackControl().attachActivity(playingActivity);
			}
		}
	}

	/**
	 * Volume keys go to the controller first; when it handles one, the activity never sees it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (getController().handleVolumeKeyEvent(event)) {
			return true;
		}
		try {
			return super.dispatchKeyEvent(event);
		} catch (IllegalStateException e) {
			Log.w(TAG, "Unexpected exception ", e);
			AppSupport.logException(e);
			return true;
		}
	}

	/**
	 * Undoes onResume: hands the cast icon and listener back to the controller, stops key
	 * handling, unregisters the listener and receiver, clears every subscription and stops the
	 * pulse.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppSupport.logMessage("onPause " + this);
		getController().onActivityPause(this, castIcon, castListener, null);
		//Stop ui updates
		getController().setKeyHandlerEnabled(false);
		
		getPlaybackControl().removeListener((PlaybackControl.PlaybackListener) this);
		// Unregistering throws when the receiver is not registered; that is logged so the pause
		// still completes.
		try {
			unregisterReceiver(purchaseReceiver);
		} catch (Throwable e) {
			Log.w(TAG, "error unregistering receiver", e);
			AppSupport.logException(e);
		}
        if (getDisposables() != null) {
            try {
                getDisposables().clear();
            } catch (IllegalStateException e) {
                Log.w(TAG, e);
                AppSupport.logException(e);
            }
        }
        stopColorPulse();
	}

	/**
	 * A granted permission resumes the pending subtitle request only while the subtitle dialog is
	 * still showing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.handlePermissionResult(this, new PermissionUtils.PermissionCallback() {
			@Override
			public void onResult(boolean granted) {
				if (granted && SubtitlesManager.getInstance().isDialogShowing()) {
					SubtitlesManager.getInstance().resumePendingRequest(PlayingActivity.this);
				}
			}
		}, requestCode, permissions, grantResults);
	}

	/**
	 * Cancels the previous toast so rapid taps replace the text instead of queueing toasts.
	 */
	private void showToast(String startText) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(PlayingActivity.this, startText, Toast.LENGTH_SHORT);
        toast.show();
    }

	/**
	 * Re-arms the start-up retry, re-enables keys, resumes WebView timers, re-registers listener
	 * and receiver, then refreshes playback and restarts the Rx subscriptions cleared in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppSupport.logMessage("onResume " + this);
        awaitingInitialPosition = true;
        getController().setKeyHandlerEnabled(true);
        // A throwaway WebView resumes the process-wide timers that onUserLeaveHint may have
        // paused, and is destroyed right after.
        try {
            WebView webView = WebViews.createWebView(this);
            webView.resumeTimers();
            webView.destroy();
        } catch (Throwable t) {
            Log.w(TAG, "Issues with webview.", t);
            getPlaybackControl().reportException(t);
        }
		getController().onActivityResume(this, castIcon, castListener, null);
		refreshAds();
		getPlaybackControl().addListener((PlaybackControl.PlaybackListener)this);
		IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		registerReceiver(purchaseReceiver, filter);
        ControlUtils.showDozeWarningIfNeeded(this);
		refreshPlayback();
		startBannerRotation();
		setupSeekTapCounters();
	}

    /**
     * Rotates immediately and then every ten seconds; the timer runs on the IO scheduler and the
     * rotation on the main thread.
     */
    private void startBannerRotation() {
        Disposable rotateBannerLoop = Observable.interval(0, 10, TimeUnit.SECONDS)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long ignored) {
                        rotateBanner();
                    }
                });
        disposables.add(rotateBannerLoop);
    }
    /**
     * Binds the indicator to the pager, builds the banners and shows a random first one, because
     * firstBannerShow starts true.
     */
    private void setupBannerPager() {
        bannerPager = (ViewPager) findViewById(ViewIds.banner_pager);
        bannerIndicator = (CircleIndicator) findViewById(ViewIds.banner_indicator);
        bannerAdapter = new BannerPagerAdapter(this, bannerIndicator);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        setupBanners();
        rotateBanner();
    }
	/**
	 * Tears down the native loader and its view, then empties the container even when no loader
	 * exists.
	 */
	private void removeAdViews() {
		if (mopubNative != null) {
			removeCurrentAdView();
			mopubNative.destroy();
			mopubNative = null;
			adView = null;
		}
        adContainer.removeAllViews();
	}

	/**
	 * Buffering takes priority and shows the buffering banner; next, a visible doze warning shows
	 * the battery banner outside debug builds; otherwise a list down to one banner is rebuilt and
	 * the next move is random.
	 */
	private void rotateBanner() {
        if (MediaControl.PlayStateStatus.Buffering == getController().getLastPlayStatus()) {
            bannerAdapter.showBanner(bufferingBanner, this);
        } else if (dozeWarningView.getVisibility() == View.VISIBLE && !DEBUG) {
            bannerAdapter.showBanner(abruptEndBanner, this);
        } else if (bannerAdapter.getCount() == 1) {
	        //The only banner is the buffering, possibly never saw a buffer, restore the others
	        setupBanners();
	        firstBannerShow = true;
        }
	    if (firstBannerShow) {
	        firstBannerShow = false;
	        int item = random.nextInt(bannerAdapter.getCount());
            bannerPager.setCurrentItem(item);
        } else {
            int currentItem = bannerPager.getCurrentItem();
            //Done to recalculate count each time
            int count = bannerPager.getAdapter().getCount();
            // Steps to the next banner and wraps, e.g. item 10 of 11 goes back to 0.
            currentItem++;
            if (currentItem >= count) {
                currentItem = 0;
            }
            AppSupport.logMessage("Setting current banner " + currentItem + " with count " + count);
            bannerPager.setCurrentItem(currentItem);
        }

	}

    /**
     * When PlaybackControl consumes the result, ads are refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String s = "" + "onActivityResult(" + requestCode + "," + resultCode + "," + data;
        if (getPlaybackControl().handleActivityResult(requestCode, resultCode, data)) {
            refreshAds();
        }
    }

	/**
	 * Pauses the process-wide WebView timers when the user leaves, if PlaybackControl asks for it
	 * and no interstitial is showing; onResume resumes them.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (!interstitialShowing) {
			interstitialShowing = false;
			try {
				if (getPlaybackControl().shouldPauseTimers()) {
					WebView webView = WebViews.createWebView(this);
					webView.pauseTimers();
					webView.destroy();
				}
			} catch (Throwable t) {
				Log.w(TAG, "Issues with webview.", t);
				getPlaybackControl().reportException(t);
			}
		}
	}

    /**
     * Dispatches by view identity; every recognised click also lets a due interstitial show
     * afterwards.
     */
    @Override
    public void onClick(View v) {
        final boolean handled;
        if (v == subtitlesView) {
            handled = true;
            showSubtitles();
        } else if (v == previousView) {
            handled = true;
            getController().resetMediaFeature();
        } else if (v == nextView) {
            handled = true;
            getController().setMediaFeatureEnabled(false);
        } else if (v == helpView) {
            handled = true;
            getController().getPlaybackControl().showHelp(this, null);
        } else if (v == phoneAudioView) {
            handled = true;
            RouteAudioDialogHelper.showRouteAudioDialog(this);
        } else if (v == currentPositionView) {
            handled = true;
            showSkipDialog();
        } else if (v == playToggleView) {
            handled = true;
            getController().getSubtitleHelper().syncPlayState();
        } else if (v == stopView) {
            handled = true;
            getController().getSubtitleHelper().stop();
            finish();
        } else if (v == skipBackView) {
            // Skip taps only feed the tap streams; the skip itself happens when the burst ends.
            backwardTaps.onNext(true);
            handled = true;
        } else if (v == skipForwardView) {
            forwardTaps.onNext(true);
            handled = true;
        } else if (v == rewindView) {
            handled = true;
            getController().getSubtitleHelper().rewind();
        } else if (v == fastForwardView) {
            handled = true;
            getController().getSubtitleHelper().fastForward();
        } else if (v == durationView) {
            // Flips the duration label between its two displays and redraws it right away.
            showRemainingTime = !showRemainingTime;
            handled = true;
            updatePosition();
        } else if (v == playbackSpeedView) {
            handled = true;
            showPlaybackSpeedMenu();
        } else if (v == proxyInUseView) {
            handled = true;
            DialogUtils.showErrorDialog(this, StringResources.routing_video_through_phone_warning_title, StringResources.routing_video_through_phone_warning_message);
        } else if (v == volumeView) {
            handled = true;
            if (getController().canSetVolume()) {
                showVolumeDialog();
            } else {
                DialogUtils.showErrorDialog(this, StringResources.volume_control_not_supported_dialog_title, StringResources.volume_control_not_supported_dialog_message);
            }
        } else if (v == dozeWarningView) {
            handled = true;
            AppSupport.logEvent("triangle_clicked", "true", null);
            showBatteryHelp();
        } else if (v == tuneView) {
            handled = true;
            showRotateZoomDialog();
        } else if (v == repeatButton) {
            handled = true;
            // Stores the inverse of the current pref_cast_repeat value, then updates the tint to
            // match.
            SharedPreferences prefs = AppPreferences.getPrefs(this);
            AppPreferences.putBoolean(this, "pref_cast_repeat", !prefs.getBoolean("pref_cast_repeat", false));
            updateRepeatTint();
        } else {
            handled = false;
            Log.w(TAG, "Unexpected click " + v.getId());
        }
        if (handled) {
            maybeShowInterstitial();
        }
    }
}
