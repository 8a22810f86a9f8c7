/*
 * Forwards phone audio player events to the open route-audio dialog, using the views held by its
 * ShowListener. A volume change resyncs the phone volume bar. Readiness refreshes the position and
 * the volume. An error is posted to the UI thread for display.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PhoneAudioPlayer;

class PlaybackCallbacks implements PhoneAudioPlayer.PhoneAudioListener {
    final ShowListener showListener;

    PlaybackCallbacks(ShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onVolumeChanged() {
        RouteAudioDialogHelper.updatePhoneVolume(showListener.activity, showListener.phoneVolumeBar);
    }

    @Override
    public void onError(final Exception mE) {
        // Errors go through UiUtils.runOnUiThread before any view is touched. The other two
        // callbacks update views directly on whatever thread calls them.
        UiUtils.runOnUiThread(new ErrorToastRunnable(this, mE));
    }

    @Override
    public void onReady() {
        RouteAudioDialogHelper.refreshPosition(showListener.currentTimeLabel, showListener.onLabel, showListener.dialog, false, 0, showListener.audioTracksSpinner, showListener.languageLabel);
        RouteAudioDialogHelper.updatePhoneVolume(showListener.activity, showListener.phoneVolumeBar);
    }
}
