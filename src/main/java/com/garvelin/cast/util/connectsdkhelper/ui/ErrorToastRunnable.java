/*
 * Runs on the UI thread after the phone audio player reports an error. It first refreshes the
 * dialog's status and position labels once, then shows a generic error dialog whose message is the
 * exception's toString text.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import com.garvelin.android.utils.DialogUtils;

import unnamed.StringResources;

class ErrorToastRunnable implements Runnable {
    final PlaybackCallbacks callbacks;
    final Exception error;

    ErrorToastRunnable(PlaybackCallbacks callbacks, Exception error) {
        this.callbacks = callbacks;
        this.error = error;
    }

    @Override
    public void run() {
        // Passing false and 0 makes this a single refresh with no retries. If the player is no
        // longer active, the position label is hidden.
        RouteAudioDialogHelper.refreshPosition(this.callbacks.showListener.currentTimeLabel, this.callbacks.showListener.onLabel, this.callbacks.showListener.dialog, false, 0, this.callbacks.showListener.audioTracksSpinner, this.callbacks.showListener.languageLabel);
        DialogUtils.showErrorDialogSafely(this.callbacks.showListener.activity, this.callbacks.showListener.activity.getString(StringResources.generic_error_dialog_title), this.error.toString(), null);
    }
}
