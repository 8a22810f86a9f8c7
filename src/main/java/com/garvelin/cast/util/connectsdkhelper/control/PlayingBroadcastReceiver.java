/*
 * Turns notification actions and media-button broadcasts into playback commands on a shared
 * PlaybackController, which is fetched on first use; most commands go through its subtitle helper.
 * onReceive hands each intent to handleIntent, which switches on the intent action. Custom actions
 * map directly to play, pause, stop, step seek, continuous seek or toggle, while media-button
 * events are mapped by key code. Any failure, including a null action in the switch or a missing
 * key event, is caught and only logged, so a broadcast never throws out of the receiver.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

public class PlayingBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = PlayingBroadcastReceiver.class.getName();
    /**
     * Fetched on the first broadcast (the receiver may be created before the Application) and
     * shared by every later one; no PlaybackControl is supplied from here.
     */
    private static PlaybackController playbackController;



    /**
     * Because it is static and protected, code in this package can route an intent through the
     * same mapping without a receiver instance; the context is used only by the stop branch.
     */
    protected static void handleIntent(final Context context, Intent intent) {
        try {
            if (playbackController == null) {
                playbackController = PlaybackController.getInstance((PlaybackControl) null);
            }
            final String intentMessage = "PlayingBroadcastReceiver Intent " + intent.getAction();
            switch (intent.getAction()) {
                case "com.garvelin.cast.play":
                    playbackController.getSubtitleHelper().play();
                    break;
                case "com.garvelin.cast.pause":
                    playbackController.getSubtitleHelper().pause();
                    break;
                case "com.garvelin.cast.stop":
                    // If remote play state is available, stop is sent through the subtitle helper;
                    // otherwise the controller disconnects entirely. Either way, refreshPlayState
                    // then runs with the receiver's context.
                    boolean isRemote = playbackController.isRemotePlayStateAvailable();
                    if (isRemote) {
                        playbackController.getSubtitleHelper().stop();
                    } else {
                        playbackController.disconnect();
                    }

                    playbackController.refreshPlayState(context);
                    break;
                case "com.garvelin.cast.back":
                    // Steps back by one unit, the mirror of the forward action, unlike the
                    // continuous rewind action below.
                    playbackController.getSubtitleHelper().rewindBy(1);
                    break;
                case "com.garvelin.cast.forward":
                    playbackController.getSubtitleHelper().fastForwardBy(1);
                    break;
                case "com.garvelin.cast.playtoggle":
                    // The toggle does not choose between play and pause here; syncPlayState
                    // decides, just as it does for the play/pause media key.
                    playbackController.getSubtitleHelper().syncPlayState();
                    break;
                case "com.garvelin.cast.fastforward":
                    playbackController.getSubtitleHelper().fastForward();
                    break;
                case "com.garvelin.cast.rewind":
                    playbackController.getSubtitleHelper().rewind();
                    break;
                case Intent.ACTION_MEDIA_BUTTON:
                    // If the extra is absent, event is null and the next line throws, which the
                    // outer catch logs.
                    KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // Only key-up is acted on, so a press that delivers both a down and an up
                    // event triggers one command rather than two.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        int keyCode = event.getKeyCode();
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                playbackController.getSubtitleHelper().syncPlayState();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                // A one-step seek is preferred, with continuous fast-forward as
                                // the fallback. For example, if canSeek is false and
                                // canFastForward is true, fastForward() runs; if both are false,
                                // the key does nothing.
                                if (playbackController.canSeek()) {
                                    playbackController.getSubtitleHelper().fastForwardBy(1);
                                } else if (playbackController.canFastForward()) {
                                    playbackController.getSubtitleHelper().fastForward();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                                if (playbackController.canSeek()) {
                                    playbackController.getSubtitleHelper().rewindBy(1);
                                } else if (playbackController.canRewind()) {
                                    playbackController.getSubtitleHelper().rewind();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                playbackController.getSubtitleHelper().play();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                playbackController.getSubtitleHelper().pause();
                                break;
                            default:
                                Log.w(TAG, "Unexpected media action " + keyCode);
                                break;
                        }
                    }
                    break;
                default:
                    Log.w(TAG, "Unexpected action " + intent.getAction());
            }
        } catch (Throwable th) {
            // The action is logged with the error so a failed command can be traced; nothing is
            // rethrown or retried.
            Log.w(TAG, "Error changing playback status " + intent.getAction(), th);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        handleIntent(context, intent);
    }


}
