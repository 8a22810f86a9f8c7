/*
 * Adapts the Connect SDK media player, media control and volume interfaces to the Cast companion
 * library's manager, whose single instance is shared by all services. connect registers this
 * service's CastConsumer and selects the route; the consumer's callbacks then set the connected
 * state, finish pending media loads and push updates to the subscriptions list. Commands hop to
 * the UI thread, check the manager's connection (and usually that media is loaded), call the
 * manager and report through Util.postSuccess or Util.postError. A few features (CORS, fast
 * forward, subtitles) go to the receiver as JSON data messages. loadMedia hands its listener to
 * onMediaLoadResult through the launchListener field.
 */
package com.garvelin.cast.util.connectsdkhelper.castcompanion;

import android.net.Uri;
import android.util.Log;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.command.URLServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.mediarouter.media.MediaRouter;

import unnamed.DrawableResources2;

/**
 * Chromecast service built on the shared AppCastManager singleton. Every instance registers its
 * own CastConsumer with that singleton, so after connect it gets all cast callbacks until
 * postDisconnectMessage unregisters it. The connected flag turns true only in
 * CastConsumer.onApplicationConnected and false in disconnect and postDisconnectMessage.
 */
public class CCLService extends DeviceService implements MediaPlayer, MediaControl, VolumeControl {
    private static final String TAG = CCLService.class.getSimpleName();
    private final AppCastManager castManager;
    /**
     * Static, so all instances share it, and setAppId changes it for every one of them. It is read
     * only in onMediaLoadResult, when the launch session is built, so a change applies to the next
     * load result that arrives.
     */
    public static String appId = "CC1AD845";
    /**
     * Holds each subscription made by the subscribe methods until unsubscribe removes it.
     * CastConsumer callbacks scan it and match targets case-insensitively: "PlayState", "info",
     * "mute", "volume" and "message". Every subscribe call adds a new entry, so two calls with the
     * same listener notify it twice.
     */
    List<URLServiceSubscription<?>> subscriptions = new ArrayList<URLServiceSubscription<?>>();

    /**
     * Every instance takes the same AppCastManager singleton, so the connection, loaded media and
     * volume that one instance reads are the ones any other instance changes.
     */
    public CCLService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        castManager = AppCastManager.getInstance();
    }

    public static void setAppId(String id) {
        appId = id;
    }

    /**
     * Builds {"corsServer": ip, "on": corsOn} and sends it over the cast data channel. The caller
     * gets no result; failures are only logged and reported through AppSupport. With a null ip,
     * Android's JSONObject.put removes the key, so the message carries only "on".
     */
    private void sendCorsMessage(boolean corsOn, String ip) {
        JSONObject serverObj = new JSONObject();
        try {
            serverObj.put("corsServer", ip);
            serverObj.put("on", corsOn);
            sendMessage(serverObj.toString(), new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error sending message  " + error, error);
                    AppSupport.logException(new Exception("Error sending korz message", error));
                }

                @Override
                public void onSuccess(Object object) {
                    Log.i(TAG, "Send message " + object);
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "Unable to send server " + ip, e);
        }
    }

    /**
     * Listener of the latest loadMedia call, waiting for onMediaLoadResult, which reads it and
     * clears it. A second load that starts before the first result arrives replaces it, so only
     * the newer listener hears the next result.
     */
    private MediaPlayer.LaunchListener launchListener = null;

    private void addSubscription(URLServiceSubscription<?> subscription) {
        subscriptions.add(subscription);
    }

    private VideoCastConsumer castConsumer;

    {
        // Created once per instance in an initializer, so registerConsumer and unregisterConsumer
        // pass the manager the very same object, and removal finds the one that was added.
        castConsumer = new CCLService.CastConsumer();
    }


    /**
     * The flag is set before the consumer is added. isConsumerRegistered reports it, and it stays
     * true until unregisterConsumer runs from postDisconnectMessage.
     */
    private void registerConsumer() {
        consumerRegistered = true;
        castManager.addVideoCastConsumer(castConsumer);

    }

    /**
     * The service id and the filter string are both "Chromecast", the same text that getID
     * returns.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter("Chromecast", "Chromecast");
    }

    /**
     * Asks the shared manager for its live connection state. This differs from the connected
     * field, which turns true only once the receiver app reports connected. Commands are gated on
     * this check, not on the field.
     */
    private boolean isCastConnected() {
        return castManager.isConnected();
    }

    private boolean consumerRegistered = false;

    private void unregisterConsumer() {
        consumerRegistered = false;
        castManager.removeVideoCastConsumer(castConsumer);
    }

    /**
     * The flag is cleared at once, but the listener work is posted to the UI thread, and
     * unregisterConsumer runs straight away on the calling thread. So no further cast callbacks
     * reach this instance, even though the listener may not have heard yet. The Exception is built
     * only so the log shows the caller's stack.
     */
    private void postDisconnectMessage() {
        Log.i(TAG, "postDisconnectMessage " + getServiceDescription().getFriendlyName(), new Exception("Just for trace"));
        connected = false;
        Util.runOnUI(() -> {
            DeviceService.DeviceServiceListener deviceServiceListener = getListener();
            if (deviceServiceListener != null &&
                    deviceServiceListener instanceof ConnectableDevice) {
                // Every CCLService on the device, this one included, is skipped: calling
                // disconnect on one would run postDisconnectMessage again. The device's other
                // connected services are disconnected with false, so they do not tear down the
                // shared cast session.
                for (DeviceService deviceService : ((ConnectableDevice) deviceServiceListener).getServices()) {
                    if (!(deviceService instanceof CCLService) && deviceService.isConnected()) {
                        deviceService.disconnect(false);
                    }
                }
            }
            // Any listener gets onDisconnect with a null error, whether or not it is a
            // ConnectableDevice.
            if (deviceServiceListener != null) {
                deviceServiceListener.onDisconnect(CCLService.this, null);
            }
        });
        unregisterConsumer();
    }

    /**
     * The service description's device must be a MediaRouter.RouteInfo; any other type throws
     * ClassCastException here and in connect.
     */
    MediaRouter.RouteInfo getDeviceInfo() {
        return (MediaRouter.RouteInfo) getServiceDescription().getDevice();
    }

    /**
     * Maps a capability interface to this service's priority: HIGH for MediaPlayer, MediaControl
     * and VolumeControl through their getters, and NOT_SUPPORTED for WebAppLauncher or any other
     * class.
     */
    @Override
    public CapabilityMethods.CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> cls) {
        if (cls.equals(MediaPlayer.class))
            return getMediaPlayerCapabilityLevel();
        else if (cls.equals(MediaControl.class))
            return getMediaControlCapabilityLevel();
        else if (cls.equals(VolumeControl.class))
            return getVolumeControlCapabilityLevel();
        else if (cls.equals(WebAppLauncher.class))
            return CapabilityMethods.CapabilityPriorityLevel.NOT_SUPPORTED;
        else
            return CapabilityMethods.CapabilityPriorityLevel.NOT_SUPPORTED;

    }

    /**
     * Reads the current volume, then writes it back 0.01 higher, capped at 1, so the full 0 to 1
     * range takes about 100 steps. At or above 1 it reports success without sending anything.
     * getVolume and setVolume both need loaded media, so with none the listener gets "Not playing
     * media".
     */
    @Override
    public void volumeUp(ResponseListener<Object> responseListener) {
        getVolume(new VolumeListener() {
            @Override
            public void onSuccess(Float aFloat) {
                if (aFloat >= 1) {
                    Util.postSuccess(responseListener, null);
                } else {
                    // Worked in double, then narrowed to float: 0.995 gives 1.005, which is capped
                    // to 1.0; 0.5 gives 0.51.
                    double newVolume = ((double) aFloat) + 0.01;
                    if (newVolume > 1) {
                        newVolume = 1;
                    }
                    setVolume((float) (newVolume), responseListener);
                }
            }

            @Override
            public void onError(ServiceCommandError serviceCommandError) {
                Util.postError(responseListener, serviceCommandError);
            }
        });
    }

    /**
     * Mirror of volumeUp: 0.01 lower, floored at 0. For example 0.004 gives -0.006, which is
     * floored to 0, and at or below 0 it reports success without a call.
     */
    @Override
    public void volumeDown(ResponseListener<Object> responseListener) {
        getVolume(new VolumeListener() {
            @Override
            public void onSuccess(Float aFloat) {
                if (aFloat <= 0) {
                    Util.postSuccess(responseListener, null);
                } else {
                    double newVolume = ((double) aFloat) - 0.01;
                    if (newVolume < 0) {
                        newVolume = 0;
                    }
                    setVolume((float) (newVolume), responseListener);
                }
            }

            @Override
            public void onError(ServiceCommandError serviceCommandError) {
                Util.postError(responseListener, serviceCommandError);
            }
        });
    }

    @Override
    public VolumeControl getVolumeControl() {
        return this;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return CapabilityMethods.CapabilityPriorityLevel.HIGH;
    }

    /**
     * zoom, rotateImage and setPlaybackRate throw instead of posting an error. Callers must check
     * canZoomVideo, canRotateImage and canChangePlayRate first; those all return false.
     */
    @Override
    public void zoom(float zoomFactor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void rotateImage(int degrees) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPlaybackRate(double rate, ResponseListener<Object> responseListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canZoomVideo() {
        return false;
    }

    @Override
    public boolean canZoomImage() {
        return false;
    }

    @Override
    public boolean canRotateVideo() {
        return false;
    }

    @Override
    public boolean canRotateImage() {
        return false;
    }

    /**
     * Backed by setSubtitleOnTheFly and removeSubtitlesOnTheFly, which send data messages to the
     * receiver app.
     */
    @Override
    public boolean canSetSubtitlesOnTheFly() {
        return true;
    }

    @Override
    public boolean canChangePlayRate() {
        return false;
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public boolean isGoogleCast() {
        return true;
    }

    /**
     * Style and edge color support come from setStyleOnSubtitles, which hands a TextTrackStyle to
     * the manager.
     */
    @Override
    public boolean isSubtitleStyleSupported() {
        return true;
    }

    @Override
    public boolean isSubtitleTextEdgeColorSupported() {
        return true;
    }

    /**
     * The consumer is registered first, so callbacks triggered by the selection reach this
     * instance. The route is turned into a CastDevice and given to the manager, and then the
     * manager's router callback is called directly with the route. isConnected stays false until
     * onApplicationConnected fires; a failure arrives through onConnectionFailed or
     * onDisconnectionReason.
     */
    @Override
    public void connect() {

        registerConsumer();
        MediaRouter.RouteInfo selectedDevice = getDeviceInfo();
        CastDevice castDevice = castManager.toCastDevice(selectedDevice);
        castManager.onDeviceSelected(castDevice, selectedDevice);
        castManager.getMediaRouterCallback().onRouteSelected(castManager.getMediaRouter(), selectedDevice);
    }

    public boolean isConsumerRegistered() {
        return consumerRegistered;
    }

    /**
     * Checks the device with getPlayState before dropping it. Any error disconnects through
     * disconnectBecauseServiceWasRemovedWithoutCheck, and a state keeps the session. getPlayState
     * errors whenever there is no cast connection or no media status, so a connected device with
     * nothing loaded is disconnected too.
     */
    @Override
    public void disconnectBecauseServiceWasRemovedWithAvailableCheck(ServiceDescription serviceDescription, ConnectableDevice connectableDevice) {
        getPlayState(new PlayStateListener() {

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Disconnecting ", error);
                AppSupport.logMessage("Got state an error, disconnecting" + error);
                disconnectBecauseServiceWasRemovedWithoutCheck(serviceDescription, connectableDevice);
            }

            @Override
            public void onSuccess(PlayStateStatus status) {
                AppSupport.logMessage("Got state on service removed, ignoring disconnect " + status);
            }
        });
    }

    /**
     * With mediaPlayerDisconnect true, the shared manager's cast session is ended as well. With
     * false, only this service's state is reset and its listener told, which is how
     * postDisconnectMessage shuts down sibling services. The Exception is built only to log the
     * caller's stack.
     */
    @Override
    public void disconnect(boolean mediaPlayerDisconnect) {
        Exception e = new Exception("Just for trace");
        Log.i(TAG, "Got disconnect call  " + getServiceDescription().getFriendlyName(), e);
        connected = false;
        if (mediaPlayerDisconnect) {
            castManager.disconnect();
        }
        postDisconnectMessage();
    }


    /**
     * Success is posted as soon as sendDataMessage returns without throwing; it does not mean the
     * receiver got the message. A later send failure only reaches
     * CastConsumer.onDataMessageSendFailed, which logs it. Errors from the manager use code 0.
     */
    @Override
    public void sendMessage(String message, ResponseListener<Object> success) {
        UiUtils.runOnUiThreadSafely(() -> {
            if (isCastConnected()) {
                try {
                    castManager.sendDataMessage(message);
                    Util.postSuccess(success, null);
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    Log.w(TAG, "Error sending message", e);
                    Util.postError(success,
                            new ServiceCommandError(0, "Error sending message", e));
                }
            } else {
                Util.postError(success, new ServiceCommandError("Not connected"));
            }
        });
    }

    /**
     * Returns the service's own flag, not castManager.isConnected(). It can be false while the
     * cast link is up and the receiver app has not connected yet.
     */
    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * When the manager is not connected, the lambda returns without calling the listener at all.
     * Otherwise the Cast MediaInfo becomes a Connect SDK MediaInfo: the content id serves as the
     * URL, KEY_TITLE as the title, KEY_SUBTITLE as the description, and each image as an
     * ImageInfo. The media type is worked out from the content type, or from the id as a file
     * name.
     */
    @Override
    public void getMediaInfo(MediaInfoListener mediaInfoListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            if (!isCastConnected()) {
                return;
            }
            try {
                MediaInfo remoteMediaInformation = castManager.getRemoteMediaInformation();

                if (remoteMediaInformation != null) {
                    Log.i(TAG, "Got media info from Chromecast " + remoteMediaInformation.getContentId());
                    String id = remoteMediaInformation.getContentId();
                    String contentType = remoteMediaInformation.getContentType();
                    MediaMetadata metadata = remoteMediaInformation.getMetadata();
                    String title = null;
                    String description = null;
                    ArrayList<ImageInfo> images = null;
                    if (metadata != null) {
                        title = metadata.getString(MediaMetadata.KEY_TITLE);
                        description = metadata.getString(MediaMetadata.KEY_SUBTITLE);
                        // images stays null, not an empty list, when the metadata has no images.
                        if (metadata.getImages() != null && metadata.getImages().size() > 0) {
                            images = new ArrayList<>();
                            for (WebImage image : metadata.getImages()) {
                                String url = image.getUrl().toString();
                                images.add(new ImageInfo(url));
                            }
                        }
                    }
                    Util.postSuccess(mediaInfoListener, new com.connectsdk.core.MediaInfo(id,
                            contentType,
                            com.connectsdk.core.MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(contentType,
                                    id),
                            title, description,
                            images
                    ));
                } else {
                    Util.postError(mediaInfoListener,
                            new ServiceCommandError(0,
                                    "Media Info is null", null));
                }
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                Log.w(TAG, "Error getting media info ", e);
                Util.postError(mediaInfoListener,
                        new ServiceCommandError(0,
                                "Error  getting media info ", e));
            }
        });
    }

    /**
     * Lists the full MediaPlayer and VolumeControl capability arrays, plus WebVTT subtitles and a
     * literal play-at-position string. From MediaControl it adds only play, pause, stop, duration,
     * seek, fast forward, position and play state with subscribe, so the rewind, next and previous
     * methods, which post notSupported, are not advertised.
     */
    @Override
    protected void updateCapabilities() {
        List<String> capabilities = new ArrayList<String>();

        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        capabilities.add(MediaPlayer.Subtitle_WebVTT);
        Collections.addAll(capabilities, VolumeControl.Capabilities);
        capabilities.add("MediaPlayer.Play.VideoAtPosition");
        capabilities.add(MediaControl.Play);
        capabilities.add(MediaControl.Pause);
        capabilities.add(MediaControl.Stop);
        capabilities.add(MediaControl.Duration);
        capabilities.add(MediaControl.Seek);
        capabilities.add(MediaControl.FastForward);
        capabilities.add(MediaControl.Position);
        capabilities.add(MediaControl.PlayState);
        capabilities.add(MediaControl.PlayState_Subscribe);
        capabilities.add(WebAppLauncher.Launch);
        capabilities.add(WebAppLauncher.Message_Send);
        capabilities.add(WebAppLauncher.Message_Receive);
        capabilities.add(WebAppLauncher.Message_Send_JSON);
        capabilities.add(WebAppLauncher.Message_Receive_JSON);
        capabilities.add(WebAppLauncher.Connect);
        capabilities.add(WebAppLauncher.Disconnect);
        capabilities.add(WebAppLauncher.Join);
        capabilities.add(WebAppLauncher.Close);
        setCapabilities(capabilities);
    }

    @Override
    public String getID() {
        return "Chromecast";
    }

    @Override
    public int getIconResource() {
        return DrawableResources2.ic_google_chrome;
    }

    @Override
    public MediaControl getMediaControl() {
        return this;
    }

    /**
     * Needs both a cast connection and loaded media, or it posts "There is no media currently
     * available" with code 0. Success is posted once castManager.play returns, not when the
     * receiver confirms playback.
     */
    @Override
    public void play(ResponseListener<Object> responseListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected() && castManager.isRemoteMediaLoaded()) {
                    castManager.play();
                    Util.postSuccess(responseListener, null);
                } else {
                    Util.postError(responseListener,
                            new ServiceCommandError(0,
                                    "There is no media currently available", null));
                }

            } catch (CastException | TransientNetworkDisconnectionException
                    | NoConnectionException e) {
                Log.w(TAG, "Error resuming video", e);
                Util.postError(responseListener,
                        new ServiceCommandError(0, "Error resuming play", e));
            }
        });
    }

    /**
     * Same guards and error reporting as play, but calls castManager.pause.
     */
    @Override
    public void pause(ResponseListener<Object> responseListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected() && castManager.isRemoteMediaLoaded()) {
                    castManager.pause();
                    Util.postSuccess(responseListener, null);
                } else {
                    Util.postError(responseListener,
                            new ServiceCommandError(0,
                                    "There is no media currently available", null));
                }

            } catch (CastException | TransientNetworkDisconnectionException
                    | NoConnectionException e) {
                Log.w(TAG, "Error pausing video", e);
                Util.postError(responseListener,
                        new ServiceCommandError(0, "Error pausing play", e));
            }
        });
    }

    /**
     * Unlike play and pause, this reports success even when nothing is connected or loaded; it
     * just skips the stop call. Only an exception from the manager, an IllegalStateException
     * included, makes it report an error.
     */
    @Override
    public void stop(ResponseListener<Object> responseListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected() && castManager.isRemoteMediaLoaded()) {
                    castManager.stop();
                }
                Util.postSuccess(responseListener, null);
            } catch (CastException | TransientNetworkDisconnectionException |
                    NoConnectionException | IllegalStateException e) {
                Log.w(TAG, "Error stopping video", e);
                Util.postError(responseListener,
                        new ServiceCommandError(0, "Error stopping play", e));
            }
        });
    }

    /**
     * Rewind is refused through the listener with ServiceCommandError.notSupported rather than by
     * throwing; next and previous do the same.
     */
    @Override
    public void rewind(ResponseListener<Object> responseListener) {
        Util.postError(responseListener, ServiceCommandError.notSupported());
    }

    /**
     * Fast forward is not a manager media call: it sends {"fastForward": true} as a data message,
     * and only when media is loaded. The send result goes through a PostingResponseListener built
     * with this service and the caller's listener. The outer catch covers the connection and state
     * exceptions thrown by the isRemoteMediaLoaded check.
     */
    @Override
    public void fastForward(ResponseListener<Object> responseListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected() && castManager.isRemoteMediaLoaded()) {
                    JSONObject fastFWCmd = new JSONObject();
                    try {
                        fastFWCmd.put("fastForward", true);
                        sendMessage(fastFWCmd.toString(), new PostingResponseListener(this, responseListener));

                    } catch (JSONException e) {
                        Util.postError(responseListener, new ServiceCommandError(0, "Error fast forwarding", e));
                        Log.w(TAG, e);
                    }
                } else {
                    Util.postError(responseListener,
                            new ServiceCommandError(0,
                                    "There is no media currently available", null));
                }

            } catch (TransientNetworkDisconnectionException
                    | NoConnectionException | IllegalStateException e) {
                Log.w(TAG, "Error seeking video", e);
                Util.postError(responseListener, new ServiceCommandError(0, "Error seeking", e));
            }
        });
    }

    /**
     * The long position is narrowed to int, which keeps its low 32 bits: 2147483648 becomes
     * -2147483648. Success is posted after castManager.seek returns.
     */
    @Override
    public void seek(long position, ResponseListener<Object> responseListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected() && castManager.isRemoteMediaLoaded()) {
                    castManager.seek((int) position);
                    Util.postSuccess(responseListener, null);
                } else {
                    Util.postError(responseListener,
                            new ServiceCommandError(0,
                                    "There is no media currently available", null));
                }

            } catch (TransientNetworkDisconnectionException
                    | NoConnectionException | IllegalStateException e) {
                Log.w(TAG, "Error seeking video", e);
                Util.postError(responseListener, new ServiceCommandError(0, "Error seeking", e));
            }
        });
    }

    /**
     * Posts the manager's duration as is, and only when media is loaded; otherwise it posts the
     * same no-media error as play.
     */
    @Override
    public void getDuration(DurationListener durationListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected() && castManager.isRemoteMediaLoaded()) {
                    Util.postSuccess(durationListener, castManager.getMediaDuration());
                } else {
                    Util.postError(durationListener,
                            new ServiceCommandError(0,
                                    "There is no media currently available", null));
                }

            } catch (TransientNetworkDisconnectionException |
                    NoConnectionException e) {
                Log.w(TAG, "Error getting duration ", e);
                Util.postError(durationListener,
                        new ServiceCommandError(0,
                                "Error  getting duration ", e));
            }
        });
    }

    /**
     * Same guards as getDuration; posts the manager's current media position.
     */
    @Override
    public void getPosition(PositionListener positionListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected() && castManager.isRemoteMediaLoaded()) {
                    Util.postSuccess(positionListener, castManager.getCurrentMediaPosition());
                } else {
                    Util.postError(positionListener,
                            new ServiceCommandError(0,
                                    "There is no media currently available", null));
                }

            } catch (TransientNetworkDisconnectionException |
                    NoConnectionException e) {
                Log.w(TAG, "Error getting position ", e);
                Util.postError(positionListener,
                        new ServiceCommandError(0,
                                "Error  getting position ", e));
            }
        });
    }

    /**
     * Unlike most commands, this needs only a non-null media status, not isRemoteMediaLoaded. The
     * Cast player state integer is converted with
     * PlayStateStatus.convertPlayerStateToPlayStateStatus, and both values are logged.
     */
    @Override
    public void getPlayState(PlayStateListener playStateListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            if (!(isCastConnected() && castManager != null && castManager.getMediaStatus() != null)) {
                Util.postError(playStateListener,
                        new ServiceCommandError(0,
                                "There is no media currently available",
                                null));
                return;
            }
            int state = castManager.getMediaStatus().getPlayerState();
            PlayStateStatus converted = MediaControl.PlayStateStatus.convertPlayerStateToPlayStateStatus(state);
            Log.i(TAG, "Got playstate " + state + " which is " + converted);
            Util.postSuccess(playStateListener, converted);
        });
    }

    /**
     * Returns a subscription with target "PlayState" and sends no first value. Its listeners hear
     * from onRemoteMediaPlayerStatusUpdated, which runs getPlayState for each of them on every
     * status update.
     */
    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener playStateListener) {
        URLServiceSubscription<PlayStateListener> playStateSubscription = new URLServiceSubscription<PlayStateListener>(this, "PlayState", null, null);
        playStateSubscription.addListener(playStateListener);
        addSubscription(playStateSubscription);
        return playStateSubscription;
    }

    /**
     * Position and duration cannot be subscribed to: both methods throw, so callers have to poll
     * getPosition and getDuration.
     */
    @Override
    public ServiceSubscription<PositionListener> subscribePosition(PositionListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServiceSubscription<DurationListener> subscribeDuration(DurationListener durationListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return this;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
        return CapabilityMethods.CapabilityPriorityLevel.HIGH;
    }


    @Override
    public CapabilityMethods.CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityMethods.CapabilityPriorityLevel.HIGH;
    }

    /**
     * Images cannot be cast: both displayImage methods throw UnsupportedOperationException.
     */
    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconURL, LaunchListener launchListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void displayImage(com.connectsdk.core.MediaInfo mediaInfo, LaunchListener launchListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void playMedia(String url, String mimeType, com.connectsdk.core.MediaInfo.MediaType mediaType, String title, String description, String iconURL, boolean shouldLoop, LaunchListener launchListener) {
        // Starts at 0 with no subtitle, CORS off and a null IP, so loadMedia still sends a CORS
        // message, but with "on" false and no "corsServer" key.
        loadMedia(url, 0, mimeType, title, description, iconURL, shouldLoop, null, launchListener, false, null);
    }

    /**
     * Posts to the UI thread, and without a cast connection only posts "Not connected". Otherwise
     * it first sends the CORS message, then builds movie metadata with title, subtitle and an
     * optional icon. The media goes out as a buffered stream with no custom data and an empty
     * track list.
     */
    public void loadMedia(String url, long startTime, String mimeType, String title, String description,
                          String iconURL, boolean shouldLoop, SubtitleInfo subtitle,
                          LaunchListener launchListener, boolean skisCorsOn, String ip) {
        UiUtils.runOnUiThreadSafely(() -> {
            if (isCastConnected()) {
                sendCorsMessage(skisCorsOn, ip);
                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, description);
                if (iconURL != null) {
                    Uri iconUri = Uri.parse(iconURL);
                    // The icon is declared as 100 by 100 pixels whatever its real size; a null
                    // iconURL leaves the metadata without images.
                    movieMetadata.addImage(new WebImage(iconUri, 100, 100));
                }
                JSONObject customData = null;
                List<MediaTrack> tracks = new ArrayList<>();

                MediaInfo mediaInfo = new MediaInfo.Builder(url)
                        .setContentType(mimeType)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setMetadata(movieMetadata)
                        .setCustomData(customData)
                        .setMediaTracks(tracks)
                        .build();
                try {
                    // The manager is told to autoplay from startTime, narrowed to int like seek's
                    // position, so values beyond int range wrap.
                    castManager.loadMedia(mediaInfo, true, (int) startTime);
                    // Stored only when the manager accepted the load. A failed load reports here
                    // through the catch block, and the listener is not left waiting for
                    // onMediaLoadResult.
                    this.launchListener = launchListener;
                } catch (TransientNetworkDisconnectionException
                        | NoConnectionException e) {
                    Log.w(TAG, "Error casting media", e);
                    Util.postError(launchListener, new ServiceCommandError(0, "Error playing media", e));
                }
            } else {
                Util.postError(launchListener, new ServiceCommandError(0, "Not connected", null));
            }
        });
    }

    @Override
    public void playMedia(com.connectsdk.core.MediaInfo mediaInfo, boolean shouldLoop, LaunchListener launchListener) {
        // Starts at position 0 and passes -1 as the duration; the overload below never forwards
        // duration to loadMedia.
        playMedia(mediaInfo, 0, -1, shouldLoop, launchListener);
    }

    /**
     * Unpacks the Connect SDK MediaInfo into loadMedia's plain arguments. Only the first image's
     * URL is used as the icon, and the CORS flag and IP are read from the MediaInfo.
     */
    @Override
    public void playMedia(com.connectsdk.core.MediaInfo mediaInfo, long startPos, long duration, boolean shouldLoop, LaunchListener launchListener) {
        String url = null;
        String title = null;
        String description = null;
        String iconURL = null;
        String mimeType = null;
        SubtitleInfo subtitleInfo = null;
        if (mediaInfo != null) {
            url = mediaInfo.getUrl();
            subtitleInfo = mediaInfo.getSubtitleInfo();
            mimeType = mediaInfo.getMimeType();
            title = mediaInfo.getTitle();
            description = mediaInfo.getDescription();
            if (mediaInfo.getImages() != null && mediaInfo.getImages().size() > 0) {
                iconURL = mediaInfo.getImages().get(0).getUrl();
            }
        }
        loadMedia(url, startPos, mimeType, title, description, iconURL, shouldLoop, subtitleInfo, launchListener, mediaInfo.isCorsOn(), mediaInfo.getCorsIP());
    }

    /**
     * Stops the whole receiver application through castManager.stopApplication, not just the
     * current media. Success is posted once that call returns.
     */
    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> responseListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            if (isCastConnected()) {
                try {
                    castManager.stopApplication();
                    Util.postSuccess(responseListener, null);
                } catch (TransientNetworkDisconnectionException
                        | NoConnectionException e) {
                    Log.w(TAG, "Error closing media ", e);
                    Util.postError(responseListener,
                            new ServiceCommandError(0, "Error  closing media ", e));
                }
            } else {
                Util.postError(responseListener, new ServiceCommandError("Not connected"));
            }
        });
    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener mediaInfoListener) {
        // The "info" target is fed by onRemoteMediaPlayerMetadataUpdated, which runs getMediaInfo
        // for each listener. No first value is sent on subscribe.
        URLServiceSubscription<MediaInfoListener> mediaInfoSubscription = new URLServiceSubscription<MediaInfoListener>(this, "info", null, null);
        mediaInfoSubscription.addListener(mediaInfoListener);
        addSubscription(mediaInfoSubscription);
        return mediaInfoSubscription;
    }

    @Override
    public ServiceSubscription<MessageReceivedListener> subscribeMessageReceived(MessageReceivedListener messageReceivedListener) {
        // The "message" target gets every data message the receiver sends, passed on as the raw
        // string.
        URLServiceSubscription<MessageReceivedListener> messageSubscription = new URLServiceSubscription<MessageReceivedListener>(this, "message", null, null);
        messageSubscription.addListener(messageReceivedListener);
        addSubscription(messageSubscription);
        return messageSubscription;
    }

    /**
     * Needs loaded media as well as a connection, so a connected device with nothing playing
     * reports "Not playing media". The manager's double volume is narrowed to float.
     */
    @Override
    public void getVolume(final VolumeListener volumeListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected()
                        && castManager.isRemoteMediaLoaded()) {
                    Util.postSuccess(volumeListener, (float) castManager.getVolume());
                } else {
                    Util.postError(volumeListener,
                            new ServiceCommandError(0, "Not playing media", null));
                }

            } catch (TransientNetworkDisconnectionException
                    | NoConnectionException e) {
                Log.w(TAG, "Exception getting volume", e);
                Util.postError(volumeListener,
                        new ServiceCommandError(0, "Error getting volume", e));
            }
        });
    }

    /**
     * On success the listener gets the volume it asked for as the result, not a value read back
     * from the device. volumeUp and volumeDown keep it within 0 to 1.
     */
    @Override
    public void setVolume(final float volume, final ResponseListener<Object> responseListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected()
                        && castManager.isRemoteMediaLoaded()) {
                    castManager.setVolume(volume);
                    Util.postSuccess(responseListener, volume);
                } else {
                    Util.postError(responseListener,
                            new ServiceCommandError(0, "Not playing media", null));
                }
            } catch (CastException | TransientNetworkDisconnectionException
                    | NoConnectionException e) {
                Log.w(TAG, "Exception setting volume", e);
                Util.postError(responseListener,
                        new ServiceCommandError(0, "Error setting volume", e));
            }
        });
    }

    @Override
    public ServiceSubscription<VolumeControl.VolumeListener> subscribeVolume(final VolumeListener volumeListener) {
        // The "volume" target is fed only by onVolumeChanged, so a listener hears nothing until
        // the device reports a change.
        URLServiceSubscription<VolumeControl.VolumeListener> volumeSubscription = new URLServiceSubscription<VolumeControl.VolumeListener>(this, "volume", null, null);
        volumeSubscription.addListener(volumeListener);
        addSubscription(volumeSubscription);
        return volumeSubscription;
    }

    /**
     * Same guards as getVolume; posts the manager's mute flag as a Boolean.
     */
    @Override
    public void getMute(final MuteListener muteListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected()
                        && castManager.isRemoteMediaLoaded()) {
                    Util.postSuccess(muteListener, castManager.isMute());
                } else {
                    Util.postError(muteListener,
                            new ServiceCommandError(0, "Not playing media", null));
                }

            } catch (TransientNetworkDisconnectionException
                    | NoConnectionException e) {
                Log.w(TAG, "Exception getting volume", e);
                Util.postError(muteListener,
                        new ServiceCommandError(0, "Error getting volume", e));
            }
        });
    }

    /**
     * Same guards as setVolume, but the success result is null rather than the value that was set.
     */
    @Override
    public void setMute(final boolean isMute, final ResponseListener<Object> responseListener) {
        UiUtils.runOnUiThreadSafely(() -> {
            try {
                if (isCastConnected()
                        && castManager.isRemoteMediaLoaded()) {
                    castManager.setMute(isMute);
                    Util.postSuccess(responseListener, null);
                } else {
                    Util.postError(responseListener,
                            new ServiceCommandError(0, "Not playing media", null));
                }
            } catch (CastException | TransientNetworkDisconnectionException
                    | NoConnectionException e) {
                Log.w(TAG, "Exception setting volume", e);
                Util.postError(responseListener,
                        new ServiceCommandError(0, "Error setting volume", e));
            }
        });
    }

    @Override
    public ServiceSubscription<MuteListener> subscribeMute(final MuteListener muteListener) {
        // The "mute" target is fed by onVolumeChanged too, so mute listeners are also called on
        // plain volume changes.
        URLServiceSubscription<MuteListener> muteSubscription = new URLServiceSubscription<MuteListener>(this, "mute", null, null);
        muteSubscription.addListener(muteListener);
        addSubscription(muteSubscription);
        return muteSubscription;
    }

    @Override
    public void next(ResponseListener<Object> responseListener) {
        Util.postError(responseListener, ServiceCommandError.notSupported());
    }

    @Override
    public void previous(ResponseListener<Object> responseListener) {
        Util.postError(responseListener, ServiceCommandError.notSupported());
    }

    /**
     * The argument goes out as the "subtitleURL" field of a data message. Nothing reports back to
     * the caller: an error is logged and passed to AppSupport.logException, and success is
     * ignored.
     */
    @Override
    public void setSubtitleOnTheFly(String language) {
        JSONObject subtitleCmd = new JSONObject();
        try {
            subtitleCmd.put("subtitleURL", language);
            sendMessage(subtitleCmd.toString(), new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error setting subtitle ", error);
                    AppSupport.logException(new Exception("Error setting subtitle " + language, error));
                }

                @Override
                public void onSuccess(Object object) {
                    //Nothing
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "unexpected error adding subtitle", e);
            AppSupport.logException(e);
        }
    }

    @Override
    public void removeSubtitlesOnTheFly() {
        // Sends {"removeSubtitles": true} as a data message, fire and forget, with errors logged
        // and reported like setSubtitleOnTheFly.
        JSONObject removeSubtitleCmd = new JSONObject();
        try {
            removeSubtitleCmd.put("removeSubtitles", true);
            sendMessage(removeSubtitleCmd.toString(), new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error removing subtitle ", error);
                    AppSupport.logException(new Exception("Error removing subtitle ", error));
                }

                @Override
                public void onSuccess(Object object) {
                    //Nothing
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "unexpected error removing subtitle", e);
            AppSupport.logException(e);
        }
    }

    @Override
    public void setStyleOnSubtitles(int backgroundColor, int foregroundColor, float fontScale, boolean bold, int windowColor,
                                    int fontFamily, int edgeType, int edgeColor) {
        // Runs on the calling thread without a UI-thread hop, and does nothing when the manager is
        // disconnected or no media is loaded. Font scale, colors, bold and edge color are always
        // set. A fontFamily or edgeType of -1 leaves TextTrackStyle's default for that field.
        // Exceptions are only logged.
        try {
            if (castManager.isConnected() && castManager.isRemoteMediaLoaded()) {
                TextTrackStyle style = new TextTrackStyle();
                style.setFontScale(fontScale);
                style.setBackgroundColor(backgroundColor);
                style.setForegroundColor(foregroundColor);
                style.setFontStyle(bold ? TextTrackStyle.FONT_STYLE_BOLD : TextTrackStyle.FONT_STYLE_NORMAL);
                if (fontFamily != -1) {
                    style.setFontGenericFamily(fontFamily);
                }
                if (edgeType != -1) {
                    style.setEdgeType(edgeType);
                }
                style.setEdgeColor(edgeColor);
                castManager.setTextTrackStyle(style);
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException | IllegalStateException e) {
            Log.w(TAG, "Connection error", e);
        }
    }

    @Override
    public void unsubscribe(URLServiceSubscription<?> subscription) {
        // Removes the first entry equal to the argument; the subscription's listeners are not
        // notified.
        subscriptions.remove(subscription);
    }

    /**
     * Inner class, so its callbacks read and write the enclosing service's connected flag,
     * launchListener and subscriptions. The manager calls it from registerConsumer in connect
     * until unregisterConsumer in postDisconnectMessage.
     */
    private class CastConsumer extends VideoCastConsumerImpl {

        @Override
        public void onConnected() {
            Log.i(TAG, "Connected");
        }

        /**
         * Left empty on purpose: teardown runs from onDisconnectionReason and onConnectionFailed,
         * which both call postDisconnectMessage.
         */
        @Override
        public void onDisconnected() {  // cast channel disconnect
        }

        /**
         * Calls super first, then postDisconnectMessage, which also unregisters this consumer, so
         * no further callbacks arrive after this one.
         */
        @Override
        public void onDisconnectionReason(int reason) {
            super.onDisconnectionReason(reason);
            Log.i(TAG, "Disconnect because of " + reason);
            postDisconnectMessage();
        }

        /**
         * Only logs; the connected flag stays as it was, and the service is not reported as
         * disconnected.
         */
        @Override
        public void onApplicationDisconnected(int errorCode) {
            Log.i(TAG, "App disconnected " + errorCode);
        }

        /**
         * For every "PlayState" subscription, each listener gets a fresh getPlayState call. Each
         * update thus posts to it either the converted state or the no-media error.
         */
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> sub : subscriptions) {
                    if (sub.getTarget().equalsIgnoreCase("PlayState")) {
                        for (int i = 0; i < sub.getListeners().size(); i++) {
                            MediaControl.PlayStateListener listener =
                                    (PlayStateListener) sub.getListeners().get(i);
                            getPlayState(listener);
                        }
                    }
                }
            }
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            Log.i(TAG, "App connected");
            // The flag is set before reportConnected(true), so listeners reacting to that report
            // see isConnected() as true.
            connected = true;
            reportConnected(true);
        }

        @Override
        public void onApplicationStatusChanged(String appStatus) {
            super.onApplicationStatusChanged(appStatus);
        }

        /**
         * Runs getMediaInfo for each listener of an "info" subscription. If the manager is no
         * longer connected, getMediaInfo returns early and those listeners hear nothing for this
         * update.
         */
        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> sub : subscriptions) {
                    if (sub.getTarget().equalsIgnoreCase("info")) {
                        for (int i = 0; i < sub.getListeners().size(); i++) {
                            MediaInfoListener listener =
                                    (MediaInfoListener) sub.getListeners().get(i);
                            getMediaInfo(listener);
                        }
                    }
                }
            }
        }

        /**
         * Two passes over the subscriptions: mute listeners get isMute, then volume listeners get
         * the value as a float. Any change notifies both kinds; a change from 0.5 to 0.6, for
         * example, also posts false to mute listeners.
         */
        @Override
        public void onVolumeChanged(double value, boolean isMute) {
            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> sub : subscriptions) {
                    if (sub.getTarget().equalsIgnoreCase("mute")) {
                        for (int i = 0; i < sub.getListeners().size(); i++) {
                            MuteListener listener =
                                    (MuteListener) sub.getListeners().get(i);
                            Util.postSuccess(listener, isMute);
                        }
                    }
                }
            }

            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> sub : subscriptions) {
                    if (sub.getTarget().equalsIgnoreCase("volume")) {
                        for (int i = 0; i < sub.getListeners().size(); i++) {
                            VolumeControl.VolumeListener listener =
                                    (VolumeControl.VolumeListener) sub.getListeners().get(i);
                            Util.postSuccess(listener, (float) value);
                        }
                    }
                }
            }
        }

        /**
         * Unlike the other fan-outs, this calls onSuccess directly on the callback's thread
         * instead of through Util.postSuccess.
         */
        @Override
        public void onDataMessageReceived(String message) {
            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> sub : subscriptions) {
                    if (sub.getTarget().equalsIgnoreCase("message")) {
                        for (int i = 0; i < sub.getListeners().size(); i++) {
                            MediaPlayer.MessageReceivedListener listener =
                                    (MediaPlayer.MessageReceivedListener) sub.getListeners().get(i);
                            listener.onSuccess(message);
                        }
                    }
                }
            }
        }

        /**
         * Only logs; the listener passed to sendMessage has already been sent success.
         */
        @Override
        public void onDataMessageSendFailed(int error) {
            Log.w(TAG, "Error sending data message " + error);
        }

        /**
         * Logs, reports through AppSupport, then runs the full disconnect path, which also
         * unregisters this consumer.
         */
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.w(TAG, "Error connecting " + result);
            AppSupport.logMessage("Got connection failed " + result);
            postDisconnectMessage();
        }

        @Override
        public void onMediaLoadResult(int statusCode) {
            UiUtils.runOnUiThreadSafely(() -> {
                // The pending listener is read and cleared in one step on the UI thread, so each
                // loadMedia listener is answered at most once. A result with nothing pending is
                // dropped.
                LaunchListener launchListenerTmp = launchListener;
                launchListener = null;
                // A status code of zero or below counts as success; a positive code is posted as
                // the error code, for example 2100 gives "Error starting video: 2100".
                if (statusCode <= 0) {
                    isConnected();

                    // The launch session uses the static appId as it is when the result arrives,
                    // is marked as a Media session and points back to this service, so closeMedia
                    // can be called on it.
                    LaunchSession newLaunchSession = LaunchSession.launchSessionForAppId(appId);
                    newLaunchSession.setSessionType(LaunchSession.LaunchSessionType.Media);
                    newLaunchSession.setService(CCLService.this);
                    if (launchListenerTmp != null) {
                        Util.postSuccess(launchListenerTmp, new MediaLaunchObject(newLaunchSession, CCLService.this));
                    }
                } else {
                    //Error
                    if (launchListenerTmp != null) {
                        Util.postError(launchListenerTmp, new ServiceCommandError(statusCode,
                                "Error starting video: " + statusCode, null));
                    }
                }
            });
        }


    }

}
