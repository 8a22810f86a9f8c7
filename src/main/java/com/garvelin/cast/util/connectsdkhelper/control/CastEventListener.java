/*
 * Callbacks that a PlaybackController client implements to learn about connection, pairing, media
 * loading, play state, duration, seeking and failures on the cast device. No call order among them
 * is fixed here, so each must be handled on its own.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

public interface CastEventListener {
    void onPlaybackEnded();

    void onPositionSeeked(long progress);

    void onMediaLoaded(MediaInfo media);

    /**
     * Replay has the same parameter list as this method, so one handler can serve both; autoPlay
     * is typed as Object and must be cast by the implementation.
     */
    void onMediaPlayRequested(MediaInfo media, long startPosition, long totalDuration, int mediaFlags, Object autoPlay, MediaPlayer mediaPlayer, final int fromChain);

    void onDeviceReady(ConnectableDevice device);

    void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType);

    void onDeviceConnectResult(ConnectableDevice device, PlaybackController.ConnectCallback connectCallback);

    void onPlayStateChanged(MediaControl.PlayStateStatus playState);

    void onDurationKnown(Long length);

    void onSessionClosed();

    void onMediaUnloaded(MediaInfo mediaInfo);

    void onMediaReplayRequested(MediaInfo media, long startPosition, long totalDuration, int mediaFlags, Object autoPlay, MediaPlayer mediaPlayer, final int fromChain);

    void onControlsHidden();

    void onConnectionFailed(ConnectableDevice device, ServiceCommandError err);

    void onFailedToAutoPlay(ConnectableDevice device);

    void onFailedToGoFullScreen(ConnectableDevice device);

    void onSubtitleLoadFailed(ConnectableDevice connectedDevice);
}
