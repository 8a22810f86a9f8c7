/*
 * Sends play, pause, stop, rewind and fast-forward commands to the connected device through the
 * PlaybackController's MediaControl. Each device command gets a CommandResponseListener, which
 * asks the controller to re-read the play state on success and shows a toast with the error code
 * on failure. Relative seeks first fetch the current position asynchronously, then compute the
 * target and seek through the controller. syncPlayState toggles playback: a cached playing state
 * is flipped at once; otherwise the state is requested from the device and flipped when it
 * arrives.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.util.Log;
import android.widget.Toast;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import unnamed.StringResources;

public class MediaControlHelper {

    private PlaybackController controller;
    private static final String tag = "com.garvelin.cast.util.connectsdkhelper.control.d0";

    public MediaControlHelper(PlaybackController castController) {
        this.controller = castController;
    }

    /**
     * Toggles from the given state: Paused and Unknown trigger play, Playing and Buffering trigger
     * pause, and any other state does nothing.
     */
    private void onPlayStateChanged(MediaControl.PlayStateStatus state) {

        switch (state) {
            case Paused:
                play();
                break;
            case Playing:
                pause();
                break;
            case Buffering:
                pause();
                break;
            case Unknown:
                play();
                break;
        }

    }

    private class CommandResponseListener implements ResponseListener<Object> {

        @Override
        public void onError(ServiceCommandError error) {
            onControlError(error);
        }

        @Override
        public void onSuccess(Object object) {
            // After any successful command the controller re-reads the play state, with no
            // listener of its own.
            controller.requestPlayState(null, true);
        }
    }

    private void onControlError(ServiceCommandError error) {
        Log.w(tag, "Error controlling media ", error);
        // A null error still produces a toast, whose text ends in null instead of a code.
        String errorCode = error == null ? null : String.valueOf(error.getCode());
        Toast.makeText(controller.getContext(),
                controller.getContext().getString(StringResources.media_control_error_message_start) + " " + errorCode, Toast.LENGTH_LONG).show();
    }
    

    
    /**
     * Does nothing when no device is connected or the controller has no MediaControl; fastForward
     * follows the same rule.
     */
    public void rewind() {
        if (controller.isDeviceConnected()) {
            MediaControl mediaControl = controller.getMediaControl();

            if (mediaControl != null) {
                mediaControl.rewind(new CommandResponseListener());
            }
        }
    }
    
    public void stop() {
        if (controller.isDeviceConnected()) {
            // The position is refreshed before the stop command goes out.
            controller.refreshPosition();
            // We have a connected device, get the media MediaControl
            MediaControl mediaControl = controller.getMediaControl();

            if (mediaControl != null) {

                // The controller learns the stop came from the user before the command is sent.
                controller.notifyUserStoppedPlayback();
                mediaControl.stop(new CommandResponseListener());
            }
        } else {
            // With no device connected, the controller is asked to check its disconnected state
            // instead.
            controller.checkDisconnected();
        }

    }

    public void syncPlayState() {
        MediaControl.PlayStateStatus lastPlayStatus = controller.getLastPlayStatus();
        // A cached status that counts as playing is toggled directly. Otherwise a fresh status is
        // requested and toggled in the callback, and errors from that request are only logged.
        if (controller.isPlaying(lastPlayStatus)) {
            String log = "Got existing state "+ lastPlayStatus;
            onPlayStateChanged(lastPlayStatus);
        } else {
            Log.w(tag, "Did not get playing for last state, requesting. " + lastPlayStatus);
            controller.requestPlayState(new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(MediaControl.PlayStateStatus playState) {
                    onPlayStateChanged(playState);
                }

                @Override
                public void onError(ServiceCommandError error) {
                    controller.logPlayStateError(error, true);
                }
            }, true);
        }
    }


    public void fastForward() {
        if (controller.isDeviceConnected()) {
            MediaControl mc = controller.getMediaControl();

            if (mc != null) {
                mc.fastForward(new CommandResponseListener());
            }
        }
    }

    /**
     * Unlike rewind and stop, pause and play do not check isDeviceConnected. They rely only on
     * getMediaControl being non-null, and they request a position update even when no command was
     * sent.
     */
    public void pause() {
        // We have a connected device, get the media MediaControl
        MediaControl mediaControl = controller.getMediaControl();

        if (mediaControl != null) {
            mediaControl.pause(new CommandResponseListener());
        }
        controller.requestPosition(null);
    }

    public void play() {
        // We have a connected device, get the media MediaControl
        MediaControl mediaControl = controller.getMediaControl();

        if (mediaControl != null) {
            mediaControl.play(new CommandResponseListener());
        }
        controller.requestPosition(null);
    }

    public void rewindBy(final int seconds) {
        if (controller.isDeviceConnected()) {
            controller.requestPosition(new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long o) {
                    // seconds multiplies the controller's rewind step. For example, position 30000
                    // ms, step 10 s and seconds 2 give 30000 - 20000 = 10000 ms; position 5000 ms
                    // gives -15000, which is clamped to 0.
                    long rewindAmount = o - controller.getRewindSeconds() * 1000 * seconds;
                    if (rewindAmount < 0) {
                        rewindAmount = 0;
                    }

                    controller.seekTo((int) rewindAmount);
                }

                @Override
                public void onError(ServiceCommandError error) {
                    onControlError(error);
                }
            });
        }
    }

    public void fastForwardBy(final int seconds) {
        if (controller.isDeviceConnected()) {
            controller.requestPosition(new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long o) {
                    int fastForwardBy = controller.getFastForwardSeconds();
                    // For example, position 30000 ms, step 10 s and seconds 3 give a seek to 60000
                    // ms; the result is not capped at the media duration.
                    long fastForwardByMilliSeconds = fastForwardBy * 1000 * seconds;
                    long fastForwardResult = o + fastForwardByMilliSeconds;
                    controller.seekTo((int) fastForwardResult);
                }

                @Override
                public void onError(ServiceCommandError error) {
                    onControlError(error);
                }
            });
        }
    }
}
