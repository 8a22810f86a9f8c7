/*
 * Compact playback bar that shows the current title, a play/pause toggle, a stop button, an expand
 * arrow and a battery warning icon, driven by the PlaybackController fetched in the constructor.
 * refresh runs updateState on the UI thread. While the bar is visible, updateState sets the title
 * and play icon and asks the controller asynchronously whether keep-alive is needed. The answer
 * then shows or hides a blinking warning icon and a tap-target hint. The warningAnimator and
 * dozeTapTarget fields are the shared state: each is created only while null and cleared when
 * stopped or dismissed here. Clicks are routed by view id to controller actions, the player screen
 * or the battery dialog.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.connectsdk.core.MediaInfo;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

import java.lang.ref.WeakReference;

import unnamed.ColorResolver;
import unnamed.ColorResources;
import kotlin.coroutines.Continuation;
import unnamed.DrawableResources2;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;
import unnamed.ResourceLayouts;
import unnamed.StringResources;
import unnamed.ViewIds;

public class MiniController extends RelativeLayout implements View.OnClickListener {

    private static final String LOG_TAG = MiniController.class.getName();

    /**
     * Read for title, media info and pause state, and called for every button action.
     */
    private PlaybackController controller;
    private AppCompatImageView playButton, stopButton;
    private TextView titleView;
    private ImageView batteryWarningIcon;
    /**
     * Non-null only while the icon blinks; startWarningBlink returns early when it is set, so no
     * second animator is started.
     */
    private ValueAnimator warningAnimator;
    /**
     * Non-null while a hint is on screen; showDozeHint only creates one when this is null.
     */
    private TapTargetView dozeTapTarget;

    private ImageView expandArrow;

    private View layoutView;

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);

        controller = PlaybackController.getInstance(null);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view must come before bindViews, whose lookups search the inflated
        // children.
        inflater.inflate(ResourceLayouts.mini_control, this);

        bindViews();
    }

    /**
     * Dismissal also stops the blink. If dismiss throws a NullPointerException it is logged and
     * reported, and the field and the blink stay as they were.
     */
    private void dismissDozeTarget() {
        if (dozeTapTarget != null) {
            try {
                dozeTapTarget.dismiss(false);
                dozeTapTarget = null;
                stopWarningBlink();
            } catch (NullPointerException e) {
                Log.w(LOG_TAG, "Exception while hiding doze warning", e);
                AppSupport.logException(e);
            }
        }
    }

    private void bindViews() {
        layoutView = findViewById(ViewIds.mini_controller_layout);
        titleView = findViewById(ViewIds.mini_controller_title);
        playButton = findViewById(ViewIds.mini_controller_toggle_play);
        stopButton = findViewById(ViewIds.mini_controller_stop);
        expandArrow = findViewById(ViewIds.mini_expand_arrow);
        batteryWarningIcon = findViewById(ViewIds.mini_battery_warning);

        // The bar itself and its layout both open the player; every click goes through onClick.
        setOnClickListener(this);
        layoutView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        expandArrow.setOnClickListener(this);
        batteryWarningIcon.setOnClickListener(this);
    }

    private void updateState() {
        // Nothing is updated while the bar is not visible, so content catches up on the next
        // refresh after it is shown.
        if (getVisibility() == View.VISIBLE) {
            String currentTitle = controller.getCurrentTitle();
            // The literal text "null" is treated the same as an empty title.
            if ((TextUtils.isEmpty(currentTitle)) || "null".equals(currentTitle)) {
                currentTitle = "";
            }
            titleView.setText(currentTitle);
            final MediaInfo currentMediaInfo = controller.getMediaInfo();
            // The media type is read before the asynchronous call, so the callback judges the
            // media as it was when updateState ran.
            final boolean isImageType = currentMediaInfo != null && currentMediaInfo.getType() == MediaInfo.MediaType.IMAGE;
            controller.needsKeepAliveOnDevice(new Continuation<Boolean>() {
                @Override
                public void resumeWith(Object observable) {
                    // The answer is cast to Boolean; true for non-image media shows and blinks the
                    // icon and offers the hint, anything else hides both.
                    if ((Boolean) observable && !isImageType) {
                        batteryWarningIcon.setVisibility(VISIBLE);
                        startWarningBlink();
                        showDozeHint();
                    } else {
                        batteryWarningIcon.setVisibility(GONE);
                        dismissDozeTarget();
                        stopWarningBlink();
                    }
                }

                @Override
                public CoroutineContext getContext() {
                    return Dispatchers.getMain();
                }
            });
            // setPlaybackPaused also refreshes the play button's visibility.
            setPlaybackPaused(controller.isPaused());
        }
    }

    private void updatePlayButtonVisibility() {
        MediaInfo currentMediaInfo = controller.getMediaInfo();
        // The play button is hidden only for image media; with no media info it stays visible.
        UiUtils.setVisibleOrGone(currentMediaInfo == null || (currentMediaInfo.getType() != MediaInfo.MediaType.IMAGE), playButton);
    }

    // Tints the referenced icon with the animator's current color
    private static class BlinkUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * The icon is held weakly, so the endlessly repeating animator does not keep it reachable;
         * once it is collected, updates do nothing.
         */
        private WeakReference<ImageView> viewRef;

        public BlinkUpdateListener(ImageView view) {
            viewRef = new WeakReference<ImageView>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ImageView imageView = viewRef.get();
            if (imageView != null) {
                DrawableCompat.setTint(imageView.getDrawable(), (Integer) animation.getAnimatedValue());
            }
        }
    }

    /**
     * Walks down the ContextWrapper chain to the first Activity; returns null when none is found,
     * e.g. for an application context.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void startWarningBlink() {
        if (warningAnimator != null) {
            return;
        }
        // Fades from the accent color to red over 1000 ms and back, repeating until
        // stopWarningBlink ends it.
        int from = ColorResolver.getColor(getContext(), ColorResources.color_accent);
        int to = ColorResolver.getColor(getContext(), ColorResources.red_500);
        warningAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        warningAnimator.setDuration(1000);
        warningAnimator.setRepeatMode(ValueAnimator.REVERSE);
        warningAnimator.setRepeatCount(ValueAnimator.INFINITE);
        warningAnimator.addUpdateListener(new BlinkUpdateListener(batteryWarningIcon));
        warningAnimator.start();
    }

    private void openBatteryDialog() {
        BatteryWarnings.showBatteryWarning(getActivity(), false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void showDozeHint() {
        final Activity activity = getActivity();
        // These checks are taken at call time; the callback later also rechecks that no tap target
        // exists yet.
        final boolean v1 = getVisibility() == VISIBLE;
        final boolean v2 = batteryWarningIcon != null && batteryWarningIcon.getVisibility() == VISIBLE;
        final boolean v3 = dozeTapTarget == null;
        final boolean hintShown = AppPreferences.hasShowedDozeMiniHint(AppSupport.getHost().getApplication());
        controller.needsKeepAliveOnDevice(new Continuation<Boolean>() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getMain();
            }

            @Override
            public void resumeWith(Object observable) {
                // All conditions must hold: an activity was found, bar and icon were visible, the
                // hint is not recorded as shown, keep-alive is needed and no tap target exists.
                if (activity != null && v1 && v2 && !hintShown && (boolean) observable && v3 && dozeTapTarget == null) {
                    dozeTapTarget = UiUtils.showTapTarget(activity, batteryWarningIcon,
                            StringResources.batter_tap_target_hint_title,
                            StringResources.batter_tap_target_hint_message,
                            new TapTargetView.Listener() {
                                @Override
                                public void onTargetCancel(TapTargetView view) {
                                    super.onTargetCancel(view);
                                    // Cancel, target click and outer-circle click all record the
                                    // hint as shown so it is not offered again; a plain dismissal
                                    // records nothing.
                                    AppPreferences.setShowedDozeMiniHint(AppSupport.getHost().getApplication(), true);
                                }

                                @Override
                                public void onTargetDismissed(TapTargetView view, boolean b) {
                                    super.onTargetDismissed(view, b);
                                }

                                @Override
                                public void onTargetClick(TapTargetView view) {
                                    super.onTargetClick(view);
                                    AppPreferences.setShowedDozeMiniHint(AppSupport.getHost().getApplication(), true);
                                    openBatteryDialog();
                                }

                                @Override
                                public void onOuterCircleClick(TapTargetView view) {
                                    super.onOuterCircleClick(view);
                                    AppPreferences.setShowedDozeMiniHint(AppSupport.getHost().getApplication(), true);
                                }
                            });
                }
            }
        });
    }

    /**
     * Listeners are removed before end so ending pushes no last tint to the icon; clearing the
     * field lets the next startWarningBlink build a fresh animator.
     */
    private void stopWarningBlink() {
        if (warningAnimator != null) {
            warningAnimator.removeAllUpdateListeners();
            warningAnimator.end();
            warningAnimator = null;
        }
    }

    /**
     * Can be called from any thread, since the update is posted to the UI thread.
     */
    public void refresh() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateState();
            }
        });
    }

    public void hideDozeTarget() {
        dismissDozeTarget();
    }

    public void triggerDozeHint() {
        showDozeHint();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == batteryWarningIcon.getId()) {
            AppSupport.logEvent("traingle_mini", "true", null);
            openBatteryDialog();

        }
        if (id == ViewIds.mini_controller_toggle_play) {
            controller.getSubtitleHelper().syncPlayState();
        } else if (id == ViewIds.mini_controller_stop) {
            controller.getSubtitleHelper().stop();
        } else if (id == getId() || id == ViewIds.mini_controller_layout) {
            controller.startPlayerActivity(getContext(), null, true);
        } else if (id == expandArrow.getId()) {
            Bundle transitionBundle = null;
            // The scene transition is used only when allowed and not disabled by the controller;
            // the shared view's transition name must match the one used on the opened screen.
            if (PermissionUtils.isSceneTransitionsAllowed && !controller.isSceneTransitionDisabled()) {
                transitionBundle = ActivityOptions.makeSceneTransitionAnimation(getActivity(), expandArrow, "play_action_view").toBundle();
            }
            controller.startPlayerActivity(getContext(), transitionBundle, true);
        } else {
            Log.w(LOG_TAG, "uknown id " + id);
        }
    }

    /**
     * Paused shows the play icon, playing shows the pause icon.
     */
    public void setPlaybackPaused(boolean paused) {
        playButton.setImageResource(paused
                ? (DrawableResources2.ic_play_arrow_black_24dp_vector)
                : (DrawableResources2.ic_pause_black_24dp_vector));

        updatePlayButtonVisibility();
    }


    /**
     * Only GONE drops the tap target; INVISIBLE leaves it in place.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            dismissDozeTarget();
        }
    }
}
