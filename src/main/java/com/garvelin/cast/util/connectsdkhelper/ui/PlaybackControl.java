/*
 * Contract the host app implements so the playback layer can query its playback state, settings,
 * strings, colors and ad timings, and hand it errors, dialogs and activity results. It extends
 * AppSupport.AppHost, and logException overrides a member of that host type. Some answers come
 * back through Kotlin Continuation callbacks rather than return values, as with
 * checkKeepAliveRequired, runImageCheck, observe and addCallback. Listeners registered with
 * addListener hear of playback changes and errors through PlaybackListener, with removeListener as
 * the counterpart.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.service.capability.MediaPlayer;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PlaybackIssue;

import java.util.List;

import kotlin.coroutines.Continuation;
import unnamed.HistoryEntry;
import com.gardelia.video.castitall.db.QueueItem;

public interface PlaybackControl extends AppSupport.AppHost {

    int getPosition();

    int getTotalCount();

    boolean isPlaying();

    int getRepeatMode();

    String getSubtitleLanguage();

    boolean isLooping();

    List<QueueItem> getQueueItems();

    long getCurrentPosition();

    boolean isPaused();

    String resolveString(String toResolve);

    void seekTo(long seconds);

    void attachActivity(Activity activity);

    /**
     * The dialog to show is picked by the string id, and the listener hears when it is dismissed.
     */
    void showDialog(Activity dialogActivity, String id, DialogInterface.OnDismissListener dismissListener);

    void selectSubtitle(SubtitleInfo subtitleInfo);

    void onMediaReady(MediaPlayer mp, MediaInfo mediaInfo);

    /**
     * Counterpart of removeListener.
     */
    void addListener(PlaybackListener listener);

    @Override
    void logException(Throwable tr);

    boolean isCasting();

    /**
     * The callback accepts a Boolean; removeCallback is the counterpart.
     */
    void addCallback(Continuation<? super Boolean> callback);

    boolean isReady();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    String getTitle();

    void removeListener(PlaybackListener listener);

    void removeCallback(Continuation<? super Boolean> callback);

    boolean isConnected();

    String formatDuration(String formatter);

    boolean hasNext();

    boolean isActive();

    void stopPlayback();

    boolean isSeekable();

    boolean isBuffering();

    String getMediaId();

    boolean hasError();

    /**
     * Read together with hasError, which tells whether a code applies.
     */
    int getErrorCode();

    long getBufferedPosition();

    boolean isStreaming();

    boolean isTrackSelected();

    boolean hasMediaInfo();

    boolean isFinished();

    long getDurationMs();

    String translateKey(String text);

    Context getApplicationContext();

    // Called by PlaybackController on the app.

    boolean isGoogleCastEnabled();

    boolean shouldOpenPlayerAutomatically();

    boolean isPurchased();

    boolean isQueueEnabled();

    boolean isLocalPlaybackAllowed();

    boolean isTranscodingEnabled();

    boolean isKeepAliveForced();

    /**
     * Answers through the callback whether keep-alive is needed on this platform.
     */
    void checkKeepAliveRequired(Continuation<Boolean> callback);

    /**
     * Runs the slideshow check of the image on the device; the callback gets the check's Boolean.
     */
    void runImageCheck(Continuation<Boolean> callback);

    int getPrimaryColor();

    int getSecondaryColor();

    int getAccentColor();

    int getFastForwardSeconds();

    int getRewindSeconds();

    boolean shouldPauseOnRinging();

    boolean shouldPauseOnOffHook();

    boolean isSceneTransitionDisabled();

    /**
     * The connect dialog opens the protocol configuration on its own only while this is 0 or less.
     */
    int getHostIntQ();

    String getTitleForUrl(String url);

    String getUrlForFile(String path);

    void showError(Throwable error);

    // Called on the controller's getPlaybackControl() by the playback screens and helpers.

    boolean supportsVolumeControl();

    /**
     * The result arrives through the callback instead of a return value.
     */
    void observe(Continuation<Boolean> callback);

    String getLocalFilePath(String url);

    String getPlaybackUrl(String url);

    String resolveProxyUrl(String url);

    boolean requiresWindows1252Encoding();

    boolean useLegacyEncoding();

    /**
     * Subtitle addresses found on the visited pages, newest first, each with the time it was found.
     */
    List<HistoryEntry> getSubtitleEntries();

    void showHelp(Activity activity, PlaybackIssue issue);

    // Called on getPlaybackControl() by the player screens and the notification.

    long getPlaybackStartTime();

    long getInitialAdDelay();

    long getInterstitialInterval();

    long getLastInterstitialTime();

    long getLastShowTime();

    boolean isShortInterstitialDelay();

    boolean isSkipAllowed();

    boolean areAdsEnabled();

    boolean shouldPauseTimers();

    boolean isProxyEnabled();

    boolean isHelpEnabled();

    String getNativeAdUnitId();

    int getPremiumIcon();

    /**
     * The source string names where the request came from; the listener hears when the dialog is
     * dismissed.
     */
    void showPremiumDialog(Activity activity, String source, DialogInterface.OnDismissListener listener);

    void refreshPurchases();

    void reportException(Throwable throwable);

    java.util.concurrent.Executor getBackgroundExecutor();

    boolean isLockScreenArtworkEnabled();

    boolean shouldMonitorIdle();

    /**
     * Callbacks for hosts that follow playback, registered through addListener.
     */
    interface PlaybackListener {
        void onPlaybackChanged();

        /**
         * Carries a numeric error code together with a readable message.
         */
        void onPlaybackError(int errorCode, String errorMessage);
    }
}
