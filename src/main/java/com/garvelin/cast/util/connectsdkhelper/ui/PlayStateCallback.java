/*
 * Turns a Connect SDK play-state query into the result of an RxJava Maybe. A Playing status
 * completes it with true, while any other status, or a failed query, ends it with an error. A
 * subscriber therefore sees failure until playback has actually started.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.util.Log;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;

import io.reactivex.MaybeEmitter;

class PlayStateCallback implements MediaControl.PlayStateListener {
    final MaybeEmitter<Boolean> resultSink;

    PlayStateCallback(PlayingActivity activity, MaybeEmitter<Boolean> resultSink) {
        this.resultSink = resultSink;
    }

    @Override
    public void onSuccess(MediaControl.PlayStateStatus status) {
        if (status == MediaControl.PlayStateStatus.Playing) {
            String tag = PlayingActivity.TAG;
            this.resultSink.onSuccess(true);
        } else {
            String tag = PlayingActivity.TAG;
            String message = "State still not playing on backoff: " + status;
            // A non-playing status is reported as an error rather than an empty result, so this
            // callback never completes the Maybe empty.
            this.resultSink.onError(new Exception("Still not playing state: " + status));
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
        Log.w(PlayingActivity.TAG, "Error getting state", error);
        // The SDK may deliver a null error, so a plain exception takes its place and onError
        // always receives a non-null throwable.
        this.resultSink.onError(error == null ? new Exception("error getting state") : error);
    }
}
