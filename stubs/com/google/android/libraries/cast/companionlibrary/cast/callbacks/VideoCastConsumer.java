// Stand-in for the Cast Companion Library's VideoCastConsumer (the library is not served): the
// callbacks a cast manager reports to; the stand-in manager never calls them.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;

public interface VideoCastConsumer {
    void onConnected();

    void onDisconnected();

    void onDisconnectionReason(int reason);

    void onConnectionFailed(ConnectionResult result);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onCastAvailabilityChanged(boolean castPresent);

    void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo route);

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onApplicationStatusChanged(String appStatus);

    void onRemoteMediaPlayerStatusUpdated();

    void onRemoteMediaPlayerMetadataUpdated();

    void onVolumeChanged(double value, boolean isMute);

    void onDataMessageReceived(String message);

    void onDataMessageSendFailed(int errorCode);

    void onMediaLoadResult(int statusCode);
}
