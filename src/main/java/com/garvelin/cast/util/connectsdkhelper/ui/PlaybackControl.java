package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.service.capability.MediaPlayer;
import com.garvelin.android.utils.AppSupport;

import java.util.List;

import kotlin.coroutines.Continuation;
import unnamed.QueueItem;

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

    void showDialog(Activity dialogActivity, String id, DialogInterface.OnDismissListener dismissListener);

    void selectSubtitle(SubtitleInfo subtitleInfo);

    void onMediaReady(MediaPlayer mp, MediaInfo mediaInfo);

    void addListener(PlaybackListener listener);

    @Override
    void logException(Throwable tr);

    boolean isCasting();

    /**
     * Accepts observers of Boolean or any supertype of it. Pair each addCallback with
     * removeCallback.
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

    int getErrorCode();

    long getBufferedPosition();

    boolean isStreaming();

    boolean isTrackSelected();

    boolean hasMediaInfo();

    boolean isFinished();

    long getDurationMs();

    String translateKey(String text);

    Context getApplicationContext();

    /**
     * Registered with addListener and unregistered with removeListener.
     */
    interface PlaybackListener {
        void onPlaybackChanged();

        void onPlaybackError(int errorCode, String errorMessage);
    }
}
