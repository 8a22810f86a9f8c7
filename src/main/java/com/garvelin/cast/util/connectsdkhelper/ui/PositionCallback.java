/*
 * Turns a Connect SDK position query into an RxJava Maybe result. It succeeds only when both the
 * reported position and the controller's duration are known, meaning neither is -1. Otherwise it
 * fails, so a subscriber sees errors until the media has a usable position and duration.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;

import io.reactivex.MaybeEmitter;

class PositionCallback implements MediaControl.PositionListener {
    final PlayingActivity activity;
    final MaybeEmitter<Boolean> resultSink;

    PositionCallback(PlayingActivity activity, MaybeEmitter<Boolean> resultSink) {
        this.activity = activity;
        this.resultSink = resultSink;
    }

    @Override
    public void onSuccess(Long position) {
        String tag = PlayingActivity.TAG;
        String message = "backoff " + position;
        // -1 marks an unknown value for both checks. For example, position 0 with duration -1
        // still fails, and position 0 with duration 60000 succeeds.
        if (position.longValue() != -1 && this.activity.getController().getDurationMs() != -1) {
            this.resultSink.onSuccess(true);
        } else {
            this.resultSink.onError(new Exception("No position yet"));
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
        String tag = PlayingActivity.TAG;
        // A null SDK error is replaced with a plain exception so onError never receives null.
        this.resultSink.onError(error == null ? new Exception("error getting position") : error);
    }
}
