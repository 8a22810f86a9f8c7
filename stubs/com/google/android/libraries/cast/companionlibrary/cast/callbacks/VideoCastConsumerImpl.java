// Stand-in for the Cast Companion Library's VideoCastConsumerImpl (the library is not served):
// every callback does nothing.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;

public class VideoCastConsumerImpl implements VideoCastConsumer {
    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onDisconnectionReason(int reason) {
    }

    public void onConnectionFailed(ConnectionResult result) {
    }

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo route) {
    }

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onVolumeChanged(double value, boolean isMute) {
    }

    public void onDataMessageReceived(String message) {
    }

    public void onDataMessageSendFailed(int errorCode) {
    }

    public void onMediaLoadResult(int statusCode) {
    }
}
