/*
 * Adapts a Google Cast device, found through the media router, to the connect SDK's MediaPlayer,
 * MediaControl and VolumeControl interfaces. Connecting selects the router route whose ID matches
 * the service description's device value, and onSessionConnected adopts a CastSession only if it
 * is for that same CastDevice. Adopting a session attaches a media callback, a Cast listener and a
 * message callback, then reports the service connected. Playback and volume commands look up the
 * current session and its RemoteMediaClient again on each call and answer through
 * ResponseListeners, most of them gated by hasActiveMedia or getMediaStatus2. Cast events fan out
 * to listeners kept in the subscriptions list, chosen by a target string, while subtitles,
 * rotation and zoom travel as JSON messages on a custom namespace.
 */
package com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryProvider;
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
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.mediarouter.media.MediaRouter;
import unnamed.HlsPlaylistParser;
import unnamed.DrawableResources2;

/**
 * Each instance serves one ServiceDescription. The inherited connected flag is this service's own
 * view of the link, while isSessionConnected asks the Cast framework directly, and the two can
 * disagree; checkConnection and the log line in isSessionConnected rely on telling them apart.
 */
public class GoogleCastService extends DeviceService implements MediaPlayer, MediaControl, VolumeControl {
    static final String TAG = "GoogleCastService";
    /**
     * Every subscribe method appends a new entry here, duplicates included. The dispatchers pick
     * entries by comparing getTarget() case-insensitively with "message", "info", "PlayState",
     * "mute" or "volume", and then cast each listener to the type that target expects.
     */
    List<URLServiceSubscription<?>> subscriptions = new ArrayList<>();
    /**
     * Created anew in onSessionConnected and registered by registerClient. onSessionConnected
     * unregisters the previous instance from the current client first, and cleanupConnection
     * unregisters it and sets it to null, so a reconnect does not leave the old callback on the
     * current client.
     */
    private RemoteMediaClient.Callback mediaCallback;
    /**
     * Holds the listener from the most recent loadMedia call; it is set just before the load
     * result callback is attached.
     */
    MediaPlayer.LaunchListener launchListener = null;
    /**
     * Starts as the Chrome drawable; updateCapabilities replaces it according to the route's
     * device type, and getIconResource returns it.
     */
    private int iconResource = DrawableResources2.ic_google_chrome;

    /**
     * Taken once in the constructor from the shared CastContext; connect uses it, while most other
     * session lookups go through getCurrentCastSession2.
     */
    private final SessionManager sessionManager;
    private final MediaRouter mediaRouter;

    /**
     * Passes the raw message string to every listener of each subscription whose target is
     * "message". The device and namespace arguments are not checked here; registerClient registers
     * this callback for the connect SDK namespace only. Each listener is cast to
     * MessageReceivedListener, so only that listener type may sit under the "message" target.
     */
    private Cast.MessageReceivedCallback messageCallback = new Cast.MessageReceivedCallback() {

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> subscription : subscriptions) {
                    if (subscription.getTarget().equalsIgnoreCase("message")) {
                        for (int i = 0; i < subscription.getListeners().size(); i++) {
                            ((MediaPlayer.MessageReceivedListener) subscription.getListeners().get(i)).onSuccess(message);
                        }
                    }
                }
            }
        }
    };

    // Last-known mute state - used to detect changes in mute state
    private boolean muted = false;

    // Last-known volume level - used to detect changes in volume level
    private float volume = -1;

    /**
     * Instance field initializers, castListener and messageCallback included, have already run by
     * the time this body starts. mediaRouter must be assigned before onSessionConnected, because
     * that method resolves this device's route through findRoute, which returns null while the
     * router is missing. updateCapabilities runs last so the icon and capability list reflect the
     * route.
     */
    public GoogleCastService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        Log.w(TAG, "new google cast service for "+ serviceDescription.getFriendlyName()+" " + this, new Exception("trace"));
        Context appContext = DiscoveryManager.getInstance().getContext();
        CastContext context = GoogleCastDiscoveryProvider.getCastContext(appContext);
        mediaRouter = MediaRouter.getInstance(appContext);
        sessionManager = context.getSessionManager();

        // A session that already exists when the service is built is offered to
        // onSessionConnected, which ignores it unless it belongs to this device; reportFailure is
        // false, so a failed deferred retry is only logged.
        CastSession currentSession = sessionManager.getCurrentCastSession();

        if (currentSession!= null) {
            onSessionConnected(currentSession, false);
        }
        updateCapabilities();
    }

    /**
     * LOADING and BUFFERING both become Buffering, IDLE becomes Finished, PAUSED and PLAYING map
     * directly, and any other value, such as PLAYER_STATE_UNKNOWN, stays Unknown. For example, a
     * client in PLAYER_STATE_LOADING makes getPlayState post Buffering.
     */
    private MediaControl.PlayStateStatus toPlayState(int remoteMediaPlayerState) {
        MediaControl.PlayStateStatus status = MediaControl.PlayStateStatus.Unknown;
        switch (remoteMediaPlayerState) {
            case MediaStatus.PLAYER_STATE_BUFFERING:
            case MediaStatus.PLAYER_STATE_LOADING:
                status = MediaControl.PlayStateStatus.Buffering;
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                status = MediaControl.PlayStateStatus.Finished;
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                status = MediaControl.PlayStateStatus.Paused;
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                status = MediaControl.PlayStateStatus.Playing;

        }
        return status;
    }

    /**
     * Reads the CastDevice that the Cast framework keeps in the route's extras bundle; a null
     * route yields null without touching any bundle.
     */
    private CastDevice routeToCastDevice(MediaRouter.RouteInfo routeInfo) {
        return routeInfo != null ? CastDevice.getFromBundle(routeInfo.getExtras()) : null;
    }

    /**
     * Unselects whatever route the router holds, with reason code 3, and then selects the given
     * route, so a route that was already selected goes through selection again.
     */
    private void selectRouteWithSession(MediaRouter.RouteInfo routeInfo, Session currentSession) {
        mediaRouter.unselect(3);
        mediaRouter.selectRoute(routeInfo);
    }

    /**
     * Copies the Cast Status code and message into a ServiceCommandError and posts it to the
     * listener.
     */
    private void postStatusError(ResponseListener<Object> listener, Status erroredStatus) {
        Log.w(TAG, "Error " + erroredStatus);
        Util.postError(listener, new ServiceCommandError(erroredStatus.getStatusCode(), erroredStatus.getStatusMessage()));
    }

    /**
     * Decides whether a device reported as removed should really be dropped. While the connected
     * flag is set, it asks for the play state with a PlayStateDisconnectListener that gets this
     * service, the counter, the description and the device. Otherwise it looks the route up again
     * and calls disconnectBecauseServiceWasRemovedWithoutCheck only when the router no longer
     * lists it.
     */
    final void checkConnection(final ServiceDescription deviceService, final ConnectableDevice receivedButNotConnectedDevice, final int increasedCounter) {
        UiUtils.runOnUiThreadSafely(() -> {
            if (isConnected()) {
                Log.w(TAG, "It is supposed to be connected");
                getPlayState(new PlayStateDisconnectListener(GoogleCastService.this, increasedCounter, deviceService, receivedButNotConnectedDevice));
            } else {
                Log.w(TAG, "Not supposed to be connected, will check if available.");
                MediaRouter.RouteInfo selectedRouteInfo = findRoute();
                if (selectedRouteInfo != null) {
                    Log.w(TAG, "Not removing because route info is not null");
                } else {
                    Log.w(TAG, "Removing because route info is null");
                    disconnectBecauseServiceWasRemovedWithoutCheck(deviceService, receivedButNotConnectedDevice);
                }
            }

        });
    }

    /**
     * The order matters: mediaCallback is registered first, then the message callback on the
     * connect SDK namespace, and only then is the service reported connected. mediaCallback must
     * already be set, which onSessionConnected does before calling here. A null session or an
     * IOException while registering for messages is only logged, so the service is still reported
     * connected but receives no custom messages.
     */
    private void registerClient(final RemoteMediaClient remoteMediaClient, CastSession castSession) {
        remoteMediaClient.registerCallback(mediaCallback);
        try {
            if (castSession != null) {
                castSession.setMessageReceivedCallbacks("urn:x-cast:com.connectsdk", messageCallback);
            } else {
                Log.w(TAG, "Cast session is null");
            }
        } catch (IOException e) {
            Log.w(TAG, "Error registering for messages ", e);
        }
        reportConnected();
    }

    /**
     * Sends a message shaped like {"corsServer": corsIp, "on": corsOn} through sendMessage, so it
     * reaches the receiver only while a session is connected. Failures are logged and reported to
     * AppSupport, and success needs no action.
     */
    private void sendCorsMessage(boolean corsOn, String corsIp) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("corsServer", corsIp);
            obj.put("on", corsOn);
            sendMessage(obj.toString(), new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error sending message  " + error, error);
                    AppSupport.logException(new Exception("Error sending korz message", error));
                }

                @Override
                public void onSuccess(Object object) {
                }

            });
        } catch (JSONException e1) {
            Log.w(TAG, "Unable to send server " + corsIp, e1);
        }
    }

    private void addSubscription(URLServiceSubscription<?> subscription) {
        subscriptions.add(subscription);
    }

    private void setIconResource(int iconResId) {
        iconResource = iconResId;
    }

    /**
     * Matches discovery results whose service ID and filter are both "Chromecast", which is the
     * same string getID returns.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter("Chromecast", "Chromecast");
    }

    /**
     * Checks the live Cast session rather than the connected flag. It returns true only when a
     * current CastSession exists and reports isConnected. On false it logs the reason along with
     * the connected flag, which shows when the service still believes it is connected.
     */
    private boolean isSessionConnected() {
        boolean isConnected = false;

        Session currentCastSession = getCurrentCastSession2();
        if (currentCastSession != null) {
            if (currentCastSession.isConnected()) {
                isConnected = true;
            } else {
                Log.w(TAG, "Cast session is not connected for " + getServiceDescription().getFriendlyName());
            }
        } else {
            Log.w(TAG, "Cast session is null "+ getServiceDescription().getFriendlyName()+" "+this);
        }

        if (!isConnected) {
            Log.w(TAG, "Not connected "+ getServiceDescription().getFriendlyName()+" and was supposed to be connected " + connected);
        }
        return isConnected;
    }

    /**
     * Resolves this service's route and returns its CastDevice, or null when the router does not
     * list the route.
     */
    private CastDevice getRouteCastDevice() {
        MediaRouter.RouteInfo selectedRouteInfo = getRoute();
        return selectedRouteInfo != null ? routeToCastDevice(selectedRouteInfo) : null;
    }

    /**
     * Fetches the session from the shared CastContext on every call instead of caching it, so
     * callers see whichever session is current at that moment; this method does not check the
     * session against this service's device.
     */
    private CastSession getCurrentCastSession2() {
        Context appContext = DiscoveryManager.getInstance().getContext();
        return GoogleCastDiscoveryProvider.getCastContext(appContext).getSessionManager().getCurrentCastSession();
    }

    /**
     * Returns the current session's RemoteMediaClient, or null when there is no session. The
     * client can also be null while a session is still starting, a case onSessionConnected handles
     * with a delayed retry.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        CastSession currentCastSession = getCurrentCastSession2();
        RemoteMediaClient remoteMediaClient = null;
        if (currentCastSession != null) {
            remoteMediaClient = currentCastSession.getRemoteMediaClient();
        } else {
            Log.w(TAG, "No current cast session");
        }
        return remoteMediaClient;
    }

    /**
     * Scans the router's routes for the first one whose ID equals the service description's device
     * value. It returns null, with a log line, when no route matches or the router is missing.
     * Precondition: getDevice must hold a non-null String, otherwise the cast or the equals call
     * throws.
     */
    private MediaRouter.RouteInfo findRoute() {
        MediaRouter.RouteInfo selectedRouteInfo = null;
        if (mediaRouter != null) {
            List<MediaRouter.RouteInfo> routes = mediaRouter.getRoutes();
            String ipAddress2 = (String) getServiceDescription().getDevice();
            for (MediaRouter.RouteInfo routeInfo : routes) {
                if (ipAddress2.equals(routeInfo.getId())) {
                    selectedRouteInfo = routeInfo;
                    break;
                }
            }
            if (selectedRouteInfo == null) {
                Log.w(TAG, "Unable to find route " + ipAddress2);
            }
        } else {
            Log.w(TAG, "Media router is null");
        }
        return selectedRouteInfo;
    }

    /**
     * Posted through Util.runOnUI. If the listener is a ConnectableDevice, each of its other
     * connected services is disconnected first with stopServer false, skipping every
     * GoogleCastService. Only then is onDisconnect called for this service, so the device sees its
     * other services closed before this one.
     */
    private void postDisconnectMessage() {
        new Exception("Just for trace");
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {

                DeviceServiceListener discoveryManager = getListener();

                if (discoveryManager != null) {
                    if (discoveryManager instanceof ConnectableDevice) {
                        Collection<DeviceService> services = ((ConnectableDevice) discoveryManager).getServices();
                        for (DeviceService deviceService : services) {
                            //Don't disconnect ourselves yet do other services first
                            if (!(deviceService instanceof GoogleCastService)
                              && deviceService.isConnected()) {
                                deviceService.disconnect(false);
                            }
                        }
                    }
                }
                if (discoveryManager != null) {
                    discoveryManager.onDisconnect(GoogleCastService.this, null);
                }
            }
        });
    }

    /**
     * Sets the inherited flag before reportConnected(true), so isConnected already returns true
     * when listeners hear about the connection.
     */
    private void reportConnected() {
        connected = true;
        reportConnected(true);
    }

    /**
     * Undoes what onSessionConnected set up: removes the media callback from the current client
     * and clears it, then removes the Cast listener from the current session. When no client or
     * session exists those steps are skipped, but clearing the flag and announcing the disconnect
     * happen on every call.
     */
    protected void cleanupConnection() {
        Log.w(TAG, "Disconnect cleanup for " + getServiceDescription().getFriendlyName(), new Exception("Stack trace"));
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(mediaCallback);
            mediaCallback = null;
        }
        CastSession currentCastSession = getCurrentCastSession2();
        if (currentCastSession != null) {
            currentCastSession.removeCastListener(castListener);
        }
        connected = false;
        postDisconnectMessage();
    }

    /**
     * A successful status posts null to the listener; any other status goes through
     * postStatusError with its code and message.
     */
    protected void handleMediaResult(RemoteMediaClient.MediaChannelResult result,
                                     final ResponseListener<Object> listener) {
        Status mediaPlayerResult = result.getStatus();
        if (mediaPlayerResult.isSuccess()) {
            Util.postSuccess(listener, null);
        } else {
            postStatusError(listener, mediaPlayerResult);
        }
    }

    /**
     * Loads the URL on the receiver and starts it at msec milliseconds with autoplay. The CORS
     * message goes out first on the same session, then metadata, stream type and load options are
     * built and handed to the current RemoteMediaClient, and the load result goes to
     * MediaLaunchCallback. Without a connected session the listener gets error 1356 and the
     * service disconnects with stopServer false.
     */
    public void loadMedia(final String url, final long msec, final String mimeType, final MediaInfo.MediaType mediaType, final String title, final String subTitle, final String iconUrl, final boolean shouldLoop, final SubtitleInfo subtitle, final MediaPlayer.LaunchListener listener, final HlsPlaylistParser.HlsAnalysis hlsAnalisys, boolean corsOn, String corsIP) {

        UiUtils.runOnUiThreadSafely(() -> {
            if (isSessionConnected()) {
                sendCorsMessage(corsOn, corsIP);

                // IMAGE maps to PHOTO, AUDIO to MUSIC_TRACK, and every other type, video included,
                // to MOVIE; where the default branch sits in the switch does not change this.
                // mediaType must not be null, because switching on a null enum throws.
                int connectSDKmediaType = MediaMetadata.MEDIA_TYPE_GENERIC;
                switch (mediaType) {
                    case IMAGE:
                        connectSDKmediaType = MediaMetadata.MEDIA_TYPE_PHOTO;
                        break;
                    default:
                        connectSDKmediaType = MediaMetadata.MEDIA_TYPE_MOVIE;
                        break;
                    case AUDIO:
                        connectSDKmediaType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
                        break;
                }


                MediaMetadata metadata = new MediaMetadata(connectSDKmediaType);
                metadata.putString(MediaMetadata.KEY_TITLE, title);
                metadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);

                // Only the icon becomes an image entry, declared as 100 by 100 pixels. Without an
                // icon the metadata has no images, and getMediaInfo later reports a null image
                // list.
                if (iconUrl != null) {
                    Uri iconUri = Uri.parse(iconUrl);
                    metadata.addImage(new WebImage(iconUri, 100, 100));
                }

                List<MediaTrack> mediaTracks = new ArrayList<>();
                // A missing HLS analysis counts as not live, so plain files and streams that were
                // not analysed are loaded as buffered; only an analysis with live set produces
                // STREAM_TYPE_LIVE.
                boolean isLive = hlsAnalisys != null && hlsAnalisys.live;
                int mediaStreamType;
                if (isLive) {
                    mediaStreamType = com.google.android.gms.cast.MediaInfo.STREAM_TYPE_LIVE;
                } else {
                    mediaStreamType = com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED;
                }

                com.google.android.gms.cast.MediaInfo mediaInfo = new com.google.android.gms.cast.MediaInfo.Builder(url)
                        .setContentType(mimeType)
                        .setStreamType(mediaStreamType)
                        .setMetadata(metadata)
                        .setCustomData(null)
                        .setMediaTracks(mediaTracks)
                        .build();

                // Plays at normal speed from msec; both playMedia overloads that take no start
                // time pass 0 here.
                MediaLoadOptions.Builder builder = new MediaLoadOptions.Builder()
                        .setAutoplay(true)
                        .setPlaybackRate(1.0)
                        .setPlayPosition(msec);
                PendingResult<RemoteMediaClient.MediaChannelResult> remoteLoadResult =
                        getRemoteMediaClient().load(mediaInfo, builder.build());

                // The listener is stored on the service before the result callback is attached,
                // because MediaLaunchCallback is built from the service alone.
                launchListener = listener;
                remoteLoadResult.setResultCallback(new MediaLaunchCallback(GoogleCastService.this));

            } else {
                Util.postError(listener, new ServiceCommandError(1356,
                        "Not connected", null));
                disconnect(false);
            }
        });

    }

    /**
     * Adopts a session only when it is a CastSession whose CastDevice is the same device as the
     * one in this service's route extras; for any other session it logs, sometimes reports to
     * AppSupport, and returns false. It returns true only when the client could be registered at
     * once. A deferred registration also returns false, so connect() goes on to reselect the
     * route. reportFailure decides whether a failed retry is reported through
     * reportFailedToConnect.
     */
    protected boolean onSessionConnected(Session session, boolean reportFailure) {
        new Exception("Stack trace");
        AppSupport.logMessage("Handle session connect");

        if (session != null && session instanceof CastSession) {
            AppSupport.logMessage("not null and correct instance");
            CastSession castSession = (CastSession) session;
            CastDevice castDeviceFromSession = castSession.getCastDevice();
            CastDevice castDeviceFromRoute = getRouteCastDevice();
            if (castDeviceFromSession != null && castDeviceFromRoute != null && castDeviceFromRoute.isSameDevice(castDeviceFromSession)) {
                // Added before the client is registered, so application and volume events are
                // heard even while registration is deferred to the retry.
                castSession.addCastListener(castListener);
                // Removes the callback left from an earlier connect so the current client does not
                // call both the old and the new callback.
                RemoteMediaClient previousClient = getRemoteMediaClient();
                if (mediaCallback != null && previousClient != null) {
                    previousClient.unregisterCallback(mediaCallback);
                }

                // Only metadata and status updates trigger any work: both call notifyMediaChanged,
                // which refreshes info and play-state subscribers. The other overrides just call
                // the base method.
                mediaCallback = new RemoteMediaClient.Callback() {
                    @Override
                    public void onAdBreakStatusUpdated() {
                        super.onAdBreakStatusUpdated();
                    }

                    @Override
                    public void onMetadataUpdated() {
                        super.onMetadataUpdated();
                        notifyMediaChanged();
                    }

                    @Override
                    public void onPreloadStatusUpdated() {
                        super.onPreloadStatusUpdated();
                    }

                    @Override
                    public void onQueueStatusUpdated() {
                        super.onQueueStatusUpdated();
                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {
                        super.onSendingRemoteMediaRequest();
                    }

                    @Override
                    public void onStatusUpdated() {
                        super.onStatusUpdated();
                        notifyMediaChanged();
                    }
                };

                RemoteMediaClient remoteMediaClient = getRemoteMediaClient();

                boolean registered = false;

                // Registration needs both a client and a connected session. If either is missing,
                // one retry is scheduled on UiUtils.getMainHandler() after 1000 ms. The retry
                // reads the client from the captured session rather than from the session manager.
                if (remoteMediaClient != null && castSession.isConnected()) {
                    registerClient(remoteMediaClient, castSession);
                    registered = true;
                } else {
                    // The remote client may not be ready yet, retry once after a delay
                    UiUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getRemoteMediaClient();
                            RemoteMediaClient remoteMediaClient2 = castSession.getRemoteMediaClient();
                            if (remoteMediaClient2 != null && castSession.isConnected()) {
                                registerClient(remoteMediaClient2, castSession);
                            } else {
                                Log.w(TAG, "Remote client is null, failed on retry " + reportFailure);
                                if (reportFailure) {
                                    reportFailedToConnect(new ServiceCommandError(-1, "Unable to get remote client."));
                                }
                            }
                        }
                    }, 1000);
                    Log.w(TAG, "Remote client is null, trying again");
                }
                // true means the callbacks are registered and reportConnected has run; false here
                // means a retry is still pending.
                return registered;
            } else if (reportFailure) {
                Log.w(TAG, "Cast device is null");
            }
            if (castDeviceFromSession == null) {
                Log.w(TAG, "Cast device is null");
                AppSupport.logException(new Exception("Cast device is null"));
            } else {
                Log.w(TAG, "Cast device from bundle null?" + castDeviceFromRoute + " or not same device");
            }
        } else {
            Log.w(TAG, "Session was null?" + session + " or not correct instance");
            AppSupport.logException(new Exception("Session was null?" + session + " or not correct instance"));

        }
        return false;
    }

    /**
     * Returns the client's MediaStatus only while hasActiveMedia holds, otherwise null. The
     * volume, mute and playback-rate methods treat a null result as their "not connected" case.
     */
    protected MediaStatus getMediaStatus2() {

        return hasActiveMedia() ? getRemoteMediaClient().getMediaStatus() : null;
    }

    /**
     * There is no cached route: every call searches the router again, so a route that drops out of
     * the router makes this return null.
     */
    protected MediaRouter.RouteInfo getRoute() {
        return findRoute();
    }

    /**
     * The six can* answers below are fixed at true, whatever the route or session. Rotation, zoom
     * and on-the-fly subtitles are carried out with JSON messages, and play rate through
     * RemoteMediaClient.
     */
    @Override
    public boolean canChangePlayRate() {
        return true;
    }

    @Override
    public boolean canRotateImage() {
        return true;
    }

    @Override
    public boolean canRotateVideo() {
        return true;
    }

    @Override
    public boolean canSetSubtitlesOnTheFly() {
        return true;
    }

    @Override
    public boolean canZoomImage() {
        return true;
    }

    @Override
    public boolean canZoomVideo() {
        return true;
    }

    /**
     * With active media this ends the whole connection with stopServer true instead of stopping
     * only the media; without active media the listener gets a "Not connected" error.
     */
    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                disconnect(true);
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener, new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    /**
     * Starts or reuses a connection to this device's route. If the router already has this exact
     * route selected, the current session is offered to onSessionConnected first. When that
     * session is not a CastSession or cannot be adopted, the route is unselected and selected
     * again. If another route is selected, this route simply replaces it.
     */
    @Override
    public void connect() {
        MediaRouter.RouteInfo routeInfo = getRoute();

        if (routeInfo != null) {
            MediaRouter.RouteInfo selectedRoute = mediaRouter.getSelectedRoute();

            // Reuse the current session when this route is already selected
            if (selectedRoute != null && selectedRoute == routeInfo) {
                Session currentCastSession = sessionManager.getCurrentSession();
                if (currentCastSession instanceof CastSession) {
                    if (!onSessionConnected(currentCastSession, false)) {
                        selectRouteWithSession(routeInfo, currentCastSession);
                    }
                } else {
                    selectRouteWithSession(routeInfo, currentCastSession);
                }
            } else {
                mediaRouter.selectRoute(routeInfo);
            }
        } else {
            // With no route, no connection is attempted; instead the first Cast discovery provider
            // found is switched to active scanning through the static setActiveScan and asked to
            // rescan.
            Log.w(TAG, "Route was null");
            AppSupport.logException(new Exception("Null route"));
            List<DiscoveryProvider> providers = DiscoveryManager.getInstance().getDiscoveryProviders();
            for (DiscoveryProvider provider : providers) {
                if (provider instanceof GoogleCastDiscoveryProvider) {
                    GoogleCastDiscoveryProvider castDiscoveryProvider = (GoogleCastDiscoveryProvider) provider;
                    GoogleCastDiscoveryProvider.setActiveScan(true);
                    castDiscoveryProvider.rescan();
                    break;
                }
            }
        }

    }

    /**
     * Media counts as active when the Cast session is connected, a RemoteMediaClient exists, and
     * the player state is anything but PLAYER_STATE_UNKNOWN. IDLE therefore still counts, so
     * commands stay allowed after playback finishes. For example, a connected session with an idle
     * player gives true, while a connected session whose client is null gives false.
     */
    protected boolean hasActiveMedia() {
        boolean activeMedia = false;
        boolean sessionConnected = isSessionConnected();
        if (sessionConnected) {
            RemoteMediaClient currentRemoteMediaClient = getRemoteMediaClient();
            if (currentRemoteMediaClient != null) {
                int playerState = currentRemoteMediaClient.getPlayerState();
                if (playerState != MediaStatus.PLAYER_STATE_UNKNOWN && playerState != MediaStatus.PLAYER_STATE_UNKNOWN) {
                    activeMedia = true;
                }
            }
        }
        return activeMedia;
    }

    @Override
    public void disconnect(boolean stopServer) {
        // The route is unselected with reason code 2 only when stopServer is true.
        // cleanupConnection runs in both cases and announces the disconnect.
        UiUtils.runOnUiThreadSafely(() -> {
            if (!isSessionConnected() && stopServer || stopServer) {
                mediaRouter.unselect(2);
            }
            cleanupConnection();
        });
    }

    @Override
    public void disconnectBecauseServiceWasRemovedWithAvailableCheck(ServiceDescription serviceDescription, ConnectableDevice connectedDevice) {
        // The check starts with a counter of 0, which checkConnection hands on to
        // PlayStateDisconnectListener.
        checkConnection(serviceDescription, connectedDevice, 0);
    }

    /**
     * Both displayImage variants throw instead of posting an error, so images have to go through
     * playMedia with the IMAGE type, which loadMedia turns into a photo.
     */
    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconSrc, LaunchListener listener) {
        throw new UnsupportedOperationException();
    }

    // Run on main thread
    protected void notifyMediaChanged() {
        // Refreshes subscribers by querying rather than by pushing the change: each "info"
        // listener triggers getMediaInfo, then each "PlayState" listener triggers getPlayState,
        // and each answer goes to that listener. Without active media those queries post "Not
        // connected" errors, so subscribers learn about disconnects too.
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                if (subscriptions.size() > 0) {
                    for (URLServiceSubscription<?> subscription : subscriptions) {
                        if (subscription.getTarget().equalsIgnoreCase("info")) {
                            for (int i = 0; i < subscription.getListeners().size(); i++) {
                                MediaPlayer.MediaInfoListener listener = (MediaPlayer.MediaInfoListener) subscription.getListeners().get(i);
                                getMediaInfo(listener);
                            }
                        }
                    }
                    for (URLServiceSubscription<?> subscription : subscriptions) {
                        if (subscription.getTarget().equalsIgnoreCase("PlayState")) {
                            for (int i = 0; i < subscription.getListeners().size(); i++) {
                                MediaControl.PlayStateListener listener = (MediaControl.PlayStateListener)
                                        subscription.getListeners().get(i);
                                getPlayState(listener);
                            }
                        }
                    }
                }
            }
        });
    }

    // Runs on mainthread
    protected void notifyVolumeChanged() {
        // Notifies "mute" or "volume" subscribers only when the session's value differs from the
        // last one seen, then stores the new value even if nobody is subscribed. Because volume
        // starts at -1 and Cast volume lies between 0 and 1, the first check with a connected
        // session notifies volume subscribers. Mute subscribers first hear something only when
        // mute becomes true, since muted starts false.
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                if (isSessionConnected()) {
                    CastSession castSession = getCurrentCastSession2();
                    if (castSession != null) {
                        boolean newMuteState = castSession.isMute();
                        if (muted != newMuteState) {
                            if (subscriptions.size() > 0) {
                                for (URLServiceSubscription<?> subscription : subscriptions) {
                                    if (subscription.getTarget().equalsIgnoreCase("mute")) {
                                        for (int i = 0; i < subscription.getListeners().size(); i++) {
                                            Util.postSuccess((MuteListener) subscription.getListeners().get(i), newMuteState);
                                        }
                                    }
                                }
                            }
                            muted = newMuteState;
                        }
                        float newVolume = (float) castSession.getVolume();
                        if (volume != newVolume) {
                            if (subscriptions.size() > 0) {
                                for (URLServiceSubscription<?> subscription : subscriptions) {
                                    if (subscription.getTarget().equalsIgnoreCase("volume")) {
                                        for (int i = 0; i < subscription.getListeners().size(); i++) {
                                            Util.postSuccess((VolumeListener) subscription.getListeners().get(i), newVolume);
                                        }
                                    }
                                }
                            }
                            volume = newVolume;
                        }
                    }
                }
            }
        });
    }


    /**
     * Fast-forward, next, previous and rewind are not offered: each posts
     * ServiceCommandError.notSupported() without touching the session.
     */
    @Override
    public void fastForward(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void getDuration(DurationListener listener) {
        // Posts getStreamDuration() from the client, in milliseconds, only while media is active.
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                Util.postSuccess(listener, getRemoteMediaClient().getStreamDuration());
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener, new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    /**
     * The same fixed string that discoveryFilter uses as its service ID.
     */
    @Override
    public String getID() {
        return "Chromecast";
    }

    @Override
    public int getIconResource() {
        return iconResource;
    }

    /**
     * The service implements MediaControl, MediaPlayer and VolumeControl itself, so each of the
     * three getters returns this and each capability level is HIGH.
     */
    @Override
    public MediaControl getMediaControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    /**
     * Rebuilds a connect SDK MediaInfo from the receiver's current media. The URL comes from the
     * content ID, the MIME type from the content type, title and subtitle from the metadata, and
     * the media type from MediaType.getTypeFromMimeTypeOrFilename. The listener gets error 1064
     * when the client has no media info and 1065 when no media is active.
     */
    @Override
    public void getMediaInfo(MediaInfoListener listener) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                RemoteMediaClient remote = getRemoteMediaClient();
                if (remote != null) {
                    com.google.android.gms.cast.MediaInfo mediaInfo = remote.getMediaInfo();

                    if (mediaInfo != null) {
                        String url2 = mediaInfo.getContentId();
                        String mimeType2 = mediaInfo.getContentType();

                        String title2 = null;
                        String description2 = null;
                        String iconUrl2 = null;
                        ArrayList<ImageInfo> images2 = null;

                        MediaMetadata metadata = mediaInfo.getMetadata();
                        if (metadata != null) {

                            title2 = metadata.getString(MediaMetadata.KEY_TITLE);

                            description2 = metadata.getString(MediaMetadata.KEY_SUBTITLE);

                            // Each metadata image becomes an ImageInfo, in order. With no metadata
                            // or no images, images2 stays null rather than becoming an empty list.
                            if (metadata.getImages() != null && metadata.getImages().size() > 0) {
                                images2 = new ArrayList<ImageInfo>();
                                for (WebImage image : metadata.getImages()) {
                                    iconUrl2 = image.getUrl().toString();
                                    images2.add(new ImageInfo(iconUrl2));
                                }
                            }
                        }
                        Util.postSuccess(listener, new MediaInfo(url2, mimeType2, MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mimeType2, url2), title2, description2, images2));
                    } else {
                        Util.postError(listener, new ServiceCommandError(1064, "Media Info is null", null));
                    }
                }
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(1065, "Not connected"));
            }
        });
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public void getMute(final MuteListener listener) {
        // Mute is read from the MediaStatus, so it needs active media; with no status the listener
        // gets a "Not connected" error.
        UiUtils.runOnUiThread(() -> {
            MediaStatus mediaStatus = getMediaStatus2();
            if (mediaStatus != null) {
                Util.postSuccess(listener, mediaStatus.isMute());
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener, new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    @Override
    public void getPlayState(final PlayStateListener listener) {
        // Besides direct callers, this serves notifyMediaChanged for "PlayState" subscribers and
        // checkConnection for connected services.
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {

                int playerState = getRemoteMediaClient().getPlayerState();
                PlayStateStatus playeState = toPlayState(playerState);
                Util.postSuccess(listener, playeState);
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    @Override
    public void getPosition(final PositionListener listener) {
        // Posts getApproximateStreamPosition() from the client, in milliseconds, only while media
        // is active.
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                Util.postSuccess(listener, getRemoteMediaClient().getApproximateStreamPosition());
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    /**
     * MediaPlayer, MediaControl and VolumeControl get HIGH through their getters; WebAppLauncher
     * and any other capability class get NOT_SUPPORTED.
     */
    @Override
    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        if (clazz.equals(MediaPlayer.class))
            return getMediaPlayerCapabilityLevel();
        if (clazz.equals(MediaControl.class))
            return getMediaControlCapabilityLevel();
        if (clazz.equals(VolumeControl.class))
            return getVolumeControlCapabilityLevel();
        if (clazz.equals(WebAppLauncher.class))
            return CapabilityPriorityLevel.NOT_SUPPORTED;
        return CapabilityPriorityLevel.NOT_SUPPORTED;
    }

    @Override
    public void getVolume(final VolumeListener listener) {
        // Gated on MediaStatus like getMute, but the value comes from the CastSession's device
        // volume, narrowed from double to float.
        UiUtils.runOnUiThread(() -> {
            MediaStatus mediaStatus = getMediaStatus2();
            if (mediaStatus != null) {
                Util.postSuccess(listener, (float) getCurrentCastSession2().getVolume());
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    @Override
    public VolumeControl getVolumeControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    /**
     * Returns the flag that reportConnected sets and cleanupConnection clears, not the live
     * session state that isSessionConnected checks.
     */
    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isGoogleCast() {
        return true;
    }

    @Override
    public boolean isSubtitleStyleSupported() {
        return true;
    }

    @Override
    public boolean isSubtitleTextEdgeColorSupported() {
        return true;
    }

    @Override
    public void next(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void pause(final ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                // The Cast result is handed to MediaChannelResultRelay together with the listener.
                getRemoteMediaClient().pause().setResultCallback(new MediaChannelResultRelay(GoogleCastService.this, listener));
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    @Override
    public void play(final ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                // The Cast result is handed to MediaChannelResultForwarder together with the
                // listener.
                getRemoteMediaClient().play().setResultCallback(new MediaChannelResultForwarder(GoogleCastService.this, listener));
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    /**
     * Unpacks a connect SDK MediaInfo into loadMedia's parameters. The first image's URL becomes
     * the icon, and the media type, HLS analysis and CORS settings come from the MediaInfo. A null
     * MediaInfo posts an error and returns before any load starts.
     */
    @Override
    public void playMedia(MediaInfo mediaInfo, long startTimeInMills, long endTimeInMills, boolean shouldLoop,
                          final MediaPlayer.LaunchListener listener) {
        String url = null;
        String mimeType = null;
        String title = null;
        String description = null;
        String iconUrl = null;
        SubtitleInfo subtitle = null;

        if (mediaInfo != null) {
            url = mediaInfo.getUrl();
            subtitle = mediaInfo.getSubtitleInfo();
            mimeType = mediaInfo.getMimeType();
            title = mediaInfo.getTitle();
            description = mediaInfo.getDescription();

            List<ImageInfo> images = mediaInfo.getImages();
            if (images != null && images.size() > 0) {
                iconUrl = images.get(0).getUrl();
            }
        } else {
            Util.postError(listener, new ServiceCommandError(-1, "Media info is null"));
            return;
        }
        loadMedia(url, startTimeInMills, mimeType, mediaInfo.getType(), title, description, iconUrl, shouldLoop, subtitle, listener, mediaInfo.getHlsAnalysis(), mediaInfo.isCorsOn(), mediaInfo.getCorsIP());
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop,
                          LaunchListener listener) {
        // Delegates with a start time of 0 and an end time of -1.
        playMedia(mediaInfo, 0, -1, shouldLoop, listener);
    }

    @Override
    public void playMedia(String url, String mimeType, MediaInfo.MediaType mediaType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener) {
        // Passes no subtitle, no HLS analysis, CORS off and a null server, so loadMedia loads the
        // stream as buffered.
        loadMedia(url, 0, mimeType, mediaType, title, description, iconSrc, shouldLoop, null, listener, null, false, null);
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void removeSubtitlesOnTheFly() {
        // Sends {"removeSubtitles": true}; errors are logged and reported to AppSupport, and no
        // caller listener is involved.
        JSONObject obj = new JSONObject();
        try {
            obj.put("removeSubtitles", true);
            sendMessage(obj.toString(), new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error removing subtitle ", error);
                    AppSupport.logException(new Exception("Error removing subtitle ", error));
                }

                @Override
                public void onSuccess(Object object) {
                }

            });
        } catch (JSONException e1) {
            Log.w(TAG, "unexpected error removing subtitle", e1);
            AppSupport.logException(e1);
        }
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void rotateImage(int rotation) {
        // Sends {"rotate": rotation} through sendMessage; errors are only logged.
        JSONObject obj = new JSONObject();
        try {
            obj.put("rotate", rotation);
            sendMessage(obj.toString(), new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error setting rotate ", error);
                }

                @Override
                public void onSuccess(Object object) {
                }

            });
        } catch (JSONException e1) {
            Log.w(TAG, "unexpected error sending rotate", e1);
            AppSupport.logException(e1);
        }
    }

    @Override
    public void seek(final long position, final ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                // position is in milliseconds; the Cast result goes to MediaChannelResultRelay2
                // together with the listener.
                getRemoteMediaClient().seek(position).setResultCallback(new MediaChannelResultRelay2(GoogleCastService.this, listener));
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    /**
     * Sends the string on the connect SDK namespace, the same one registerClient listens on.
     * Success is posted right after the message is handed to the session, without waiting for the
     * receiver. A missing session and a disconnected session give different error messages.
     */
    @Override
    public void sendMessage(final String message, final ResponseListener<Object> listener) {
        UiUtils.runOnUiThreadSafely(() -> {
            if (isSessionConnected()) {
                final CastSession currentCastSession = getCurrentCastSession2();
                if (currentCastSession != null) {
                    currentCastSession.sendMessage("urn:x-cast:com.connectsdk", message);
                    Util.postSuccess(listener, null);
                } else {
                    Util.postError(listener, new ServiceCommandError("Not cast session"));
                }
            } else {
                Util.postError(listener, new ServiceCommandError("Not connected"));
            }
        });
    }

    @Override
    public void setMute(final boolean isMute, final ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                try {
                    // Mutes the whole Cast device through the session rather than the media
                    // stream. An IOException from the session becomes an error that carries its
                    // message.
                    getCurrentCastSession2().setMute(isMute);
                    Util.postSuccess(listener, null);
                } catch (IOException e) {
                    Log.w(TAG, "Error setting mute to "+isMute, e);
                    Util.postError(listener, new ServiceCommandError(-1, e.getMessage()));
                }
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    @Override
    public void setPlaybackRate(double rate, ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            // Needs a MediaStatus. The rate is passed to RemoteMediaClient.setPlaybackRate and
            // success is posted without waiting for the receiver; with no status the listener gets
            // error 1063.
            MediaStatus mediaStatus = getMediaStatus2();
            if (mediaStatus != null) {
                AppSupport.logMessage("Setting playback rate to " + rate);
                getRemoteMediaClient().setPlaybackRate(rate);
                Util.postSuccess(listener, null);
            } else {
                Util.postError(listener, new ServiceCommandError(1063, "There is no media currently available", null));
            }
        });
    }

    /**
     * Builds a TextTrackStyle and applies it to the active media. bold selects font style 1,
     * otherwise 0. A fontFamilyId or edgeType of -1 leaves that property unset, and shadowColor is
     * used as the edge color. Without active media nothing is sent and no error is raised.
     */
    @Override
    public void setStyleOnSubtitles(int backgroundColor, int colorSubtitles, float fontScale, boolean bold, int fontStyle, int fontFamilyId, int edgeType, int shadowColor) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                TextTrackStyle textTrackStyle = new TextTrackStyle();
                textTrackStyle.setFontScale(fontScale);

                textTrackStyle.setBackgroundColor(backgroundColor);
                textTrackStyle.setForegroundColor(colorSubtitles);
                textTrackStyle.setFontStyle(bold ? 1 : 0);
                if (fontFamilyId != -1) {
                    textTrackStyle.setFontGenericFamily(fontFamilyId);
                }
                if (edgeType != -1) {
                    textTrackStyle.setEdgeType(edgeType);
                }
                textTrackStyle.setEdgeColor(shadowColor);
                getRemoteMediaClient().setTextTrackStyle(textTrackStyle);
            }
        });
    }

    @Override
    public void setSubtitleOnTheFly(String subtitleUrl) {
        // Sends {"subtitleURL": subtitleUrl} so the receiver can switch subtitles during playback;
        // on failure the URL is included in the exception reported to AppSupport.
        JSONObject obj = new JSONObject();
        try {
            obj.put("subtitleURL", subtitleUrl);
            sendMessage(obj.toString(), new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error setting subtitle ", error);
                    AppSupport.logException(new Exception("Error setting subtitle " + subtitleUrl, error));
                }

                @Override
                public void onSuccess(Object object) {
                }

            });
        } catch (JSONException e1) {
            Log.w(TAG, "unexpected error adding subtitle", e1);
            AppSupport.logException(e1);
        }
    }


    /**
     * The parameter shadows the last-known volume field, which this method leaves untouched, so
     * notifyVolumeChanged can still detect the change when the device reports it. volumeUp and
     * volumeDown keep the value between 0 and 1.
     */
    @Override
    public void setVolume(final float volume, final ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                try {
                    getCurrentCastSession2().setVolume(volume);
                    Util.postSuccess(listener, null);
                } catch (IOException e) {
                    Log.w(TAG, "Error setting volume to "+volume+" : ", e);
                    Util.postError(listener, new ServiceCommandError(-1, e.getMessage()));
                }
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    @Override
    public void stop(final ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            if (hasActiveMedia()) {
                // The Cast result goes to MediaChannelResultListener with the listener.
                getRemoteMediaClient().stop().setResultCallback(new MediaChannelResultListener(GoogleCastService.this, listener));
            } else {
                // Without active media the listener gets an error, and the whole connection is
                // still closed with stopServer true.
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));

                Log.w(TAG, "Going to disconnect because user wants to stop anyway");
                disconnect(true);
            }
        });
    }

    /**
     * Duration and position subscriptions throw UnsupportedOperationException, so these values can
     * only be read through getDuration and getPosition.
     */
    @Override
    public ServiceSubscription<DurationListener> subscribeDuration(DurationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
        // Each subscribe method wraps its listener in a new URLServiceSubscription whose target
        // string is what the dispatchers match; "info" is served by notifyMediaChanged through
        // getMediaInfo.
        URLServiceSubscription<MediaInfoListener> request = new URLServiceSubscription<MediaInfoListener>(this, "info", null, null);
        request.addListener(listener);
        addSubscription(request);
        return request;
    }

    @Override
    public ServiceSubscription<MessageReceivedListener> subscribeMessageReceived(MessageReceivedListener listener) {
        // Target "message", served by messageCallback for messages on the connect SDK namespace.
        URLServiceSubscription<MessageReceivedListener> request = new URLServiceSubscription<MessageReceivedListener>(this, "message", null, null);
        request.addListener(listener);
        addSubscription(request);
        return request;
    }

    @Override
    public ServiceSubscription<MuteListener> subscribeMute(MuteListener listener) {
        // Target "mute", served by notifyVolumeChanged only when the mute state changes.
        URLServiceSubscription<MuteListener> request = new URLServiceSubscription<MuteListener>(this, "mute", null, null);
        request.addListener(listener);
        addSubscription(request);
        return request;
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        // Target "PlayState"; the dispatcher ignores case, so the spelling only has to match
        // letter for letter.
        URLServiceSubscription<PlayStateListener> request = new URLServiceSubscription<PlayStateListener>(this, "PlayState", null, null);
        request.addListener(listener);
        addSubscription(request);

        return request;
    }

    @Override
    public ServiceSubscription<PositionListener> subscribePosition(PositionListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener) {
        // Target "volume", served by notifyVolumeChanged whenever the level differs from the last
        // one seen.
        URLServiceSubscription<VolumeListener> request = new URLServiceSubscription<VolumeListener>(this, "volume", null, null);
        request.addListener(listener);
        addSubscription(request);
        return request;
    }

    @Override
    public void unsubscribe(URLServiceSubscription<?> subscription) {
        // List.remove drops the first equal entry only, so a subscription added twice leaves one
        // copy behind.
        subscriptions.remove(subscription);
    }

    @Override
    protected void updateCapabilities() {
        // The list is rebuilt from scratch on each call: all MediaPlayer and VolumeControl
        // capabilities, WebVTT subtitles, playing video at a position, and the listed MediaControl
        // and WebAppLauncher entries.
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

        // With no route, the full list is kept and the icon keeps its current value.
        MediaRouter.RouteInfo selectedRouteInfo = findRoute();
        if (selectedRouteInfo != null) {
            // Device type 1 keeps the Chrome icon and the full list. Type 2 gets the single
            // speaker icon and any other type the speaker-group icon, and both drop image display.
            int vt = selectedRouteInfo.getDeviceType();

            switch (vt) {
                case 1:
                    setIconResource(DrawableResources2.ic_google_chrome);
                    break;
                default:
                    setIconResource(vt == 2 ? DrawableResources2.ic_speaker_black_32dp : DrawableResources2.ic_speaker_group_black_32dp);

                    // Any other route type is treated as audio only, so images can't be shown
                    capabilities.remove(MediaPlayer.Display_Image);
            }
        }

        setCapabilities(capabilities);
    }

    /**
     * Lowers the volume by 0.01, clamped at 0: for example 0.50 becomes 0.49 and 0.005 becomes 0.
     * At 0 or below, success is posted with no change. The new value goes through setVolume, which
     * checks for active media again and answers the same listener.
     */
    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            MediaStatus mediaStatus = getMediaStatus2();
            if (mediaStatus != null) {
                double streamVolume = getCurrentCastSession2().getVolume();

                if (streamVolume <= 0) {
                    Util.postSuccess(listener, null);
                } else {
                    float newVolume = (float) (streamVolume - 0.01d);
                    if (newVolume < 0.0f)
                        newVolume = 0.0f;
                    setVolume(newVolume, listener);
                }
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    /**
     * Mirror of volumeDown: 0.50 becomes 0.51, 0.995 would become 1.005 and is clamped to 1, and
     * at 1 or above success is posted with no change.
     */
    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        UiUtils.runOnUiThread(() -> {
            MediaStatus mediaStatus = getMediaStatus2();
            if (mediaStatus != null) {

                double streamVolume = getCurrentCastSession2().getVolume();

                if (streamVolume >= 1.0d) {
                    Util.postSuccess(listener, null);
                } else {
                    float newVolume = (float) (streamVolume + 0.01d);
                    if (newVolume > 1.0f)
                        newVolume = 1.0f;
                    setVolume(newVolume, listener);
                }
            } else {
                Log.w(TAG, "Not connected ");
                Util.postError(listener,
                        new ServiceCommandError(-1, "Not connected"));
            }
        });
    }

    @Override
    public void zoom(float pzoom) {
        // Sends {"scaleChange": pzoom} through sendMessage; errors are only logged and reported to
        // AppSupport.
        JSONObject obj = new JSONObject();
        try {
            obj.put("scaleChange", pzoom);
            sendMessage(obj.toString(), new ResponseListener<Object>() {

                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error setting rotate ", error);
                }

                @Override
                public void onSuccess(Object object) {
                }

            });
        } catch (JSONException e1) {
            Log.w(TAG, "unexpected error sending rotate", e1);
            AppSupport.logException(e1);
        }
    }

    /**
     * Set by the instance field initializers, which run after the DeviceService constructor and
     * before this constructor's body, so it already exists when the constructor calls
     * onSessionConnected. onSessionConnected adds it to the session and cleanupConnection removes
     * it. Application, metadata and standby events refresh media subscribers, and volume events go
     * to notifyVolumeChanged.
     */
    private Cast.Listener castListener = new Cast.Listener() {

        @Override
        public void onActiveInputStateChanged(int state) {
            super.onActiveInputStateChanged(state);
        }

        // Subscribers are refreshed first, so they can see the media is gone. Cleanup then runs
        // only if the Cast session is no longer connected; if the receiver application disconnects
        // but the session stays up, the service remains connected.
        @Override
        public void onApplicationDisconnected(final int errorCode) {
            super.onApplicationDisconnected(errorCode);
            UiUtils.runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    notifyMediaChanged();

                    if (!isSessionConnected()) {
                        cleanupConnection();
                    }
                }
            });
        }
        @Override
        public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata) {
            super.onApplicationMetadataChanged(applicationMetadata);
            notifyMediaChanged();

        }

        @Override
        public void onApplicationStatusChanged() {
            super.onApplicationStatusChanged();
            notifyMediaChanged();
        }

        @Override
        public void onStandbyStateChanged(int state) {
            super.onStandbyStateChanged(state);
            notifyMediaChanged();

        }

        @Override
        public void onVolumeChanged() {
            super.onVolumeChanged();
            notifyVolumeChanged();
        }
    };

}
