/*
 * Finishes setting up the route-audio dialog once it is on screen, and holds the dialog's views
 * and activity for the callbacks it creates. On show, it registers a PlaybackCallbacks with the
 * phone audio player and a VolumeSyncListener with the controller. Both are stored in
 * RouteAudioDialogHelper's static fields so the dismiss listener can remove them. It also does a
 * first position refresh, which starts the once-a-second update loop if the phone player is
 * active. Finally it applies the default dialog width, syncs both volume bars and routes the
 * hardware volume keys to the phone player.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PhoneAudioPlayer;

/**
 * PlaybackCallbacks and ErrorToastRunnable read these fields directly to reach the dialog's views.
 */
final class ShowListener implements DialogInterface.OnShowListener {
    final TextView currentTimeLabel;
    final TextView onLabel;
    final Dialog dialog;
    final AppCompatSpinner audioTracksSpinner;
    final TextView languageLabel;
    final Activity activity;
    final SeekBar phoneVolumeBar;
    final SeekBar castVolumeBar;

    ShowListener(TextView currentTimeLabel, TextView onLabel, Dialog dialog, AppCompatSpinner audioTracksSpinner, TextView languageLabel, Activity activity, SeekBar phoneVolumeBar, SeekBar castVolumeBar) {
        this.currentTimeLabel = currentTimeLabel;
        this.onLabel = onLabel;
        this.dialog = dialog;
        this.audioTracksSpinner = audioTracksSpinner;
        this.languageLabel = languageLabel;
        this.activity = activity;
        this.phoneVolumeBar = phoneVolumeBar;
        this.castVolumeBar = castVolumeBar;
    }

    @Override
    public void onShow(DialogInterface dialog2) {
        //Add listener for playback events
        RouteAudioDialogHelper.playbackListener = new PlaybackCallbacks(this);
        PhoneAudioPlayer.addListener(RouteAudioDialogHelper.playbackListener);
        RouteAudioDialogHelper.refreshPosition(this.currentTimeLabel, onLabel, this.dialog, false, 0, audioTracksSpinner, languageLabel);
        DialogUtils.applyDefaultDialogWidth(this.dialog);
        // Only key-down presses of the volume keys are consumed, and they adjust the phone
        // player's volume instead of reaching the default volume handling. Key-up events and all
        // other keys return false and fall through.
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        PhoneAudioPlayer.adjustVolume(activity, AudioManager.ADJUST_RAISE);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        PhoneAudioPlayer.adjustVolume(activity, AudioManager.ADJUST_LOWER);
                        return true;
                    }
                }
                return false;
            }
        });

        // The bars' own change listeners ignore these programmatic updates, because they arrive
        // with fromUser false.
        RouteAudioDialogHelper.syncVolumes(this.activity, phoneVolumeBar, castVolumeBar);

        RouteAudioDialogHelper.volumeListener = new RouteAudioDialogHelper.VolumeSyncListener(castVolumeBar);
        // The listener is stored before it is registered, so the dismiss listener can find it and
        // remove it.
        RouteAudioDialogHelper.controller.addCastEventListener(RouteAudioDialogHelper.volumeListener);
    }
}
