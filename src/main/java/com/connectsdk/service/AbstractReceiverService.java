/*
 * Drives a remote media receiver by queueing outgoing commands on WebReceiverIOServlet and
 * handling the receiver's replies through the remoteCommandListener callback object, which
 * connect() registers with the servlet. A request that expects an answer stores its listener in
 * pendingRequests under a target string. The matching event callback collects and removes those
 * listeners, adds the listeners of any persistent subscription with the same target, and posts the
 * value to each of them. The connected flag and connectedClientID are set the first time the
 * receiver polls through awaitingCommand, and disconnect() clears them. Fire-and-forget commands
 * such as play, seek or zoom report success as soon as they are queued.
 */
package com.connectsdk.service;

import android.text.TextUtils;
import android.util.Log;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.WebReceiverIOServlet.WebReceiverCommand;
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
import com.google.gson.JsonObject;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.HexColorFormatter;
import com.garvelin.android.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.HlsPlaylistParser;
import unnamed.ProxyServlet;

public abstract class AbstractReceiverService extends DeviceService implements MediaPlayer, MediaControl, VolumeControl {

    /**
     * Used both as the command name sent by getMediaInfo and as the target that media info
     * listeners are filed under.
     */
    public static final String GET_MEDIA = "getMedia";
    /**
     * Target for play state listeners; getPlayState sends a getMedia command but files its
     * listener here, so onStateEvent answers it rather than onMediaInfoUpdated.
     */
    public static final String PLAY_STATE_LISTENER_TAG = "PlayState";
    public static final String MESSAGE_LISTENER_TAG = "message";
    public static final String VOLUME_SUBSCRIPTION_TAG = "volume";
    /**
     * Command name for position queries and the target that position listeners are filed under;
     * getDuration also sends this command.
     */
    public static final String POSITION_GET = "positionGet";
    /**
     * Command name for loading media; onMediaLoaded and onErrorEvent both drain listeners filed
     * under it.
     */
    public static final String LOAD_MEDIA = "loadMedia";
    /**
     * Only a local target for duration listeners and never sent as a command; onPositionEvent
     * answers these listeners with the duration half of each position event.
     */
    private static final String DURATION_GET = "durationGet";

    private static final String TAG = "AbstractReceiverService";

    /**
     * One-shot requests waiting for a single reply; getPendingRequest removes each one as soon as
     * its target is answered.
     */
    List<URLServiceSubscription<?>> pendingRequests = Collections.synchronizedList(new ArrayList<URLServiceSubscription<?>>());
    /**
     * Persistent subscriptions that stay until unsubscribe; the copy-on-write list lets the event
     * loops iterate a snapshot while an unsubscribe runs at the same time.
     */
    List<URLServiceSubscription<?>> subscriptions = new CopyOnWriteArrayList<URLServiceSubscription<?>>();

    /**
     * Callback object the servlet uses to report receiver activity; it is attached only while
     * connected, between connect() and disconnect().
     */
    private WebReceiverIOServlet.RemoteCommandListener remoteCommandListener = new WebReceiverIOServlet.RemoteCommandListener() {

        @Override
        public void receiverMissedCall() {
            Log.w(TAG, "Call was missed, disconnect after check");
            // Watchdog: unless the play state probe below answers within 20 seconds (20 * 1000
            // ms), the service disconnects without notifying the receiver.
            final Timer waitForState = new Timer();

            waitForState.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitForState.cancel();
                    Log.w(TAG, "Did not get callback, disconnecting");
                    disconnect(false);
                }
            }, 20 * 1000);
            // The probe doubles as a liveness check: a success cancels the watchdog and keeps the
            // connection, while an error disconnects at once.
            getPlayState(new PlayStateListener() {
                @Override
                public void onSuccess(PlayStateStatus object) {
                    //Canceling just in case
                    waitForState.cancel();
                    Log.w(TAG, "Got play state, not disconnecting " + object);
                }

                @Override
                public void onError(ServiceCommandError error) {
                    //Canceling just in case
                    waitForState.cancel();
                    Log.w(TAG, "Got error, disconnecting", error);
                    disconnect(false);
                }
            });
        }

        @Override
        public boolean awaitingCommand(String clientID) {
            // The first poll claims the connection for the polling client; later polls must come
            // from that same client, or they are refused.
            boolean canContinue = true;
            if (!connected) {
                connected = true;
                connectedClientID = clientID;
                //Clear any previous commands if we are reconnecting
                WebReceiverIOServlet.clearCommandsForFreshConnect();
                reportConnected(connected);
            } else {
                //already connected, ok as long as the client ids match
                if (connected && (clientID == null && connectedClientID == null || clientID != null && clientID.equals(connectedClientID))) {
                    //do nothing
                } else {
                    canContinue = false;
                    Log.w(TAG, "Returning false on connect");
                }
            }
            return canContinue;
        }

        @Override
        public void onDisconnected() {
            Log.w(TAG, "Got disconnected event");
            disconnect(false);
        }

        @Override
        public boolean verifyClientID(String remoteClientID) {
            // While no client is recorded, any remote id passes, including null.
            return (connectedClientID == null) || connectedClientID.equals(remoteClientID);
        }

        @Override
        public boolean isConnected() {
            // Stricter than the service's own isConnected(), which does not check for a client id.
            return connected && connectedClientID != null;
        }

        @Override
        public void onMediaLoaded() {
            // Only listeners still waiting on loadMedia are answered here; if none is pending, the
            // event is dropped.
            List<MediaPlayer.LaunchListener> launchListeners = getPendingRequest(LOAD_MEDIA);
            if (!launchListeners.isEmpty()) {
                // A single Media launch session is shared by every pending load listener.
                final LaunchSession launchSession = new LaunchSession();
                launchSession.setService(AbstractReceiverService.this);
                launchSession.setSessionType(LaunchSession.LaunchSessionType.Media);

                for (final MediaPlayer.LaunchListener listener : launchListeners) {
                    Util.postSuccess(listener, new MediaPlayer.MediaLaunchObject(launchSession, AbstractReceiverService.this));
                }
            }
        }

        @Override
        public void onSubtitleLoadFailed(int code, String description) {
            Log.w(TAG, "onSubtitleLoadFailed might have failed " + code + " : " + description);
            if (listener != null) {
                listener.onSubtitleLoadFailed(AbstractReceiverService.this);
            }
        }

        @Override
        public void onFullscreenFailed(int code, String description) {
            Log.w(TAG, "Fullscreen might have failed " + code + " : " + description);
            if (listener != null) {
                listener.onFailedToGoFullScreen(AbstractReceiverService.this);
            }
        }

        @Override
        public void onErrorEvent(int code, String messageToConsole, String eventType) {
            // A receiver error is delivered only to pending loadMedia requests; those listeners
            // are removed, so a later onMediaLoaded will not reach them.
            List<MediaPlayer.LaunchListener> launchListeners = getPendingRequest(LOAD_MEDIA);
            if (!launchListeners.isEmpty()) {

                for (final MediaPlayer.LaunchListener listener : launchListeners) {
                    // The error is built from the receiver's code, event type and console message.
                    Util.postError(listener, new ServiceCommandError(code, eventType, messageToConsole));
                }
            }
        }

        @Override
        public void onVolumeEvent(double volume) {
            // One-shot getVolume listeners are consumed here, while volume subscriptions are only
            // read, so they keep getting later events.
            List<VolumeControl.VolumeListener> volumeListeners = getPendingRequest(VOLUME_SUBSCRIPTION_TAG);

            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> subscription : subscriptions) {
                    if (subscription.getTarget().equalsIgnoreCase(VOLUME_SUBSCRIPTION_TAG)) {
                        for (int j = 0; j < subscription.getListeners().size(); j++) {
                            volumeListeners.add((VolumeListener) subscription.getListeners().get(j));
                        }
                    }
                }
            }

            for (final VolumeControl.VolumeListener listener : volumeListeners) {
                // The receiver reports a double; it is narrowed to float for VolumeListener.
                Util.postSuccess(listener, (float) volume);
            }
        }

        @Override
        public void onPositionEvent(long position, long duration) {
            // A single event answers both position and duration requests, which is why getDuration
            // can send the position query and still get a duration back.
            final List<MediaControl.PositionListener> positionListeners = getPendingRequest(POSITION_GET);
            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> subscription : subscriptions) {
                    if (subscription.getTarget().equalsIgnoreCase(POSITION_GET)) {
                        for (int j = 0; j < subscription.getListeners().size(); j++) {
                            positionListeners.add((PositionListener) subscription.getListeners().get(j));
                        }
                    }
                }
            }
            for (final PositionListener listener : positionListeners) {
                Util.postSuccess(listener, position);
            }

            // Duration listeners are gathered only after the position listeners have been posted,
            // and they receive the duration value from the same event.
            final List<MediaControl.DurationListener> durationListeners = getPendingRequest(DURATION_GET);
            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> subscription : subscriptions) {
                    if (subscription.getTarget().equalsIgnoreCase(DURATION_GET)) {
                        for (int j = 0; j < subscription.getListeners().size(); j++) {
                            durationListeners.add((DurationListener) subscription.getListeners().get(j));
                        }
                    }
                }
            }
            for (final DurationListener listener : durationListeners) {
                Util.postSuccess(listener, duration);
            }
        }

        @Override
        public void onStateEvent(PlayStateStatus state) {
            // Answers getPlayState requests and play state subscriptions alike.
            List<MediaControl.PlayStateListener> localListeners = getPendingRequest(PLAY_STATE_LISTENER_TAG);
            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> subscription : subscriptions) {
                    if (subscription.getTarget().equalsIgnoreCase(PLAY_STATE_LISTENER_TAG)) {
                        for (int j = 0; j < subscription.getListeners().size(); j++) {
                            localListeners.add((PlayStateListener) subscription.getListeners().get(j));
                        }
                    }
                }
            }

            for (final PlayStateListener listener : localListeners) {
                Util.postSuccess(listener, state);
            }
        }

        @Override
        public void onAutoPlayFailed(int code, String description) {
            Log.w(TAG, "Autoplay might have failed " + code + " : " + description);
            if (listener != null) {
                listener.onFailedToAutoPlay(AbstractReceiverService.this);
            }
        }

        @Override
        public void onDeviceInfo(String appVersionName) {
            // Stores the receiver's app version string, which getDeviceInfo returns later.
            setCurrentDeviceInfo(appVersionName);
        }

        @Override
        public void onMediaInfoUpdated(MediaInfo mediaInfo) {
            // Pending getMediaInfo listeners are consumed, and media info subscriptions are added
            // to the same delivery list.
            List<MediaPlayer.MediaInfoListener> mediaListeners = getPendingRequest(GET_MEDIA);

            if (subscriptions.size() > 0) {
                for (URLServiceSubscription<?> subscription : subscriptions) {
                    if (subscription.getTarget().equalsIgnoreCase(GET_MEDIA)) {
                        for (int j = 0; j < subscription.getListeners().size(); j++) {
                            mediaListeners.add((MediaInfoListener) subscription.getListeners().get(j));
                        }
                    }
                }
            }
            for (final MediaInfoListener listener : mediaListeners) {
                Util.postSuccess(listener, mediaInfo);
            }
        }

        ;
    };
    private String deviceInfo = null;
    private String connectedClientID = null;

    public AbstractReceiverService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public boolean isGoogleCast() {
        return false;
    }

    @Override
    public void connect() {
        WebReceiverIOServlet.setListener(remoteCommandListener);
    }

    @Override
    public void disconnect(boolean sendCommand) {
        // The disconnect command is queued before the listener is removed, so it is still waiting
        // in the servlet for the receiver to collect.
        if (sendCommand) {
            //Forced disconnect from our side, let's let the server know
            WebReceiverCommand command = new WebReceiverCommand("disconnect").addParam("reason", "app");
            sendCommand(command, null);
        }
        WebReceiverIOServlet.removeListener(remoteCommandListener);
        // Clearing the client id lets a different client claim the next connection in
        // awaitingCommand.
        connected = false;
        connectedClientID = null;
        postDisconnectMessage();
    }

    /**
     * Called when this service has been removed.
     *
     * We first check the playstate; if that reports an error we force the disconnect.
     *
     * @param service
     */
    @Override
    public void disconnectBecauseServiceWasRemovedWithAvailableCheck(final ServiceDescription service, final ConnectableDevice device) {
        // Only an error reply leads to the removal disconnect; a successful play state reply keeps
        // the connection despite the service being removed.
        getPlayState(new PlayStateListener() {
            @Override
            public void onSuccess(PlayStateStatus object) {
                AppSupport.logMessage("Got state on service removed, ignoring disconnect " + object);

            }

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Disconnecting ", error);
                AppSupport.logMessage("Got state an error, disconnecting" + error);
                disconnectBecauseServiceWasRemovedWithoutCheck(service, device);
            }
        });
    }

    private void setCurrentDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Notifies the device listener on the UI thread after first disconnecting the device's other
     * connected services.
     */
    private void postDisconnectMessage() {
        String message = "postDisconnectMessage " + getServiceDescription().getFriendlyName();
        new Exception("Just for trace");
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                DeviceServiceListener listener = getListener();
                if (listener != null && listener instanceof ConnectableDevice) {
                    //First disconnect all other services?
                    ConnectableDevice device = (ConnectableDevice) listener;
                    List<DeviceService> services = device.getServices();
                    for (DeviceService deviceService : services) {
                        // Receiver services, including this one, and services that are already
                        // disconnected are skipped, so disconnect is not re-entered on this type.
                        if(deviceService instanceof AbstractReceiverService || ! deviceService.isConnected()) {
                            continue;
                        }
                        deviceService.disconnect(false);
                    }
                }
                if (listener != null) {
                    // The disconnect is reported with a null error.
                    listener.onDisconnect(AbstractReceiverService.this, null);
                }

            }
        });
    }

    @Override
    public void getMute(MuteListener listener) {
        // Mute, volume steps, image display, messaging and the plain-URL playMedia overload throw
        // instead of posting a not-supported error, so callers must not invoke them on this
        // service.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        // Fire-and-forget: the listener gets success once the command is queued, not once the
        // receiver applies the volume.
        sendCommandWithoutExpectingCallback(new WebReceiverCommand("volumeSet").addParam("volume", volume), listener);
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getVolume(VolumeListener listener) {
        // Answered by the next onVolumeEvent, which also reaches volume subscribers.
        sendCommand(new WebReceiverCommand("volumeGet"), listener, VOLUME_SUBSCRIPTION_TAG);
    }

    @Override
    public ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener) {
        // No command is sent; the subscription only collects volume events the receiver pushes
        // from then on.
        URLServiceSubscription<VolumeControl.VolumeListener> request = new URLServiceSubscription<VolumeListener>(this, VOLUME_SUBSCRIPTION_TAG, null, null);
        request.addListener(listener);
        addSubscription(request);
        return request;
    }

    @Override
    public ServiceSubscription<MuteListener> subscribeMute(MuteListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getPlayState(PlayStateListener listener) {
        sendCommand(new WebReceiverCommand("getMedia"), listener, PLAY_STATE_LISTENER_TAG);
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        // The addSubscription result is cast back to the typed subscription it was given.
        URLServiceSubscription<MediaControl.PlayStateListener> request = new URLServiceSubscription<MediaControl.PlayStateListener>(this, PLAY_STATE_LISTENER_TAG, null, null);
        request.addListener(listener);
        return (ServiceSubscription<PlayStateListener>) addSubscription(request);
    }

    @Override
    public void getDuration(DurationListener listener) {
        // Sends the position query but files the listener under the duration target, so
        // onPositionEvent posts the duration to it.
        sendCommand(new WebReceiverCommand(POSITION_GET), listener, DURATION_GET);
    }

    @Override
    public ServiceSubscription<DurationListener> subscribeDuration(DurationListener listener) {
        URLServiceSubscription<MediaControl.DurationListener> request = new URLServiceSubscription<MediaControl.DurationListener>(this, DURATION_GET, null, null);
        request.addListener(listener);
        return (ServiceSubscription<DurationListener>) addSubscription(request);
    }

    @Override
    public void getPosition(PositionListener listener) {
        // With no explicit tag, the listener is filed under the command name positionGet.
        sendCommand(new WebReceiverCommand(POSITION_GET), listener);
    }

    @Override
    public ServiceSubscription<PositionListener> subscribePosition(PositionListener listener) {
        URLServiceSubscription<MediaControl.PositionListener> request = new URLServiceSubscription<MediaControl.PositionListener>(this, POSITION_GET, null, null);
        request.addListener(listener);
        return (ServiceSubscription<PositionListener>) addSubscription(request);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        sendCommandWithoutExpectingCallback(new WebReceiverCommand("play"), listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        sendCommandWithoutExpectingCallback(new WebReceiverCommand("pause"), listener);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        sendCommandWithoutExpectingCallback(new WebReceiverCommand("stop"), listener);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        // Rewind, fast forward, next and previous post a not-supported error rather than throwing.
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        // Seek is fire-and-forget like play, pause and stop, so success means only that the
        // command was queued.
        sendCommandWithoutExpectingCallback(new WebReceiverCommand("positionSet").addParam("position", position), listener);
    }

    @Override
    public ServiceSubscription<MessageReceivedListener> subscribeMessageReceived(MessageReceivedListener listener) {
        return null;
    }

    @Override
    public void sendMessage(String message, ResponseListener<Object> listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        // Each of the three interfaces this class implements maps to its capability level; any
        // other class yields NOT_SUPPORTED.
        if (clazz.equals(MediaPlayer.class)) {
            return getMediaPlayerCapabilityLevel();
        } else if (clazz.equals(MediaControl.class)) {
            return getMediaControlCapabilityLevel();
        } else if (clazz.equals(VolumeControl.class)) {
            return getVolumeControlCapabilityLevel();
        } else if (clazz.equals(WebAppLauncher.class)) {
            //handle webapp later
        }

        return CapabilityPriorityLevel.NOT_SUPPORTED;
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
    public MediaControl getMediaControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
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
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, MediaPlayer.LaunchListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconURL, MediaPlayer.LaunchListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, long startPosition, long endPosition, boolean shouldLoop, MediaPlayer.LaunchListener listener) {
        // Every field stays null when mediaInfo is null, and the poster is the first image URL
        // when at least one image is present.
        String url = null;
        String mimeType = null;
        String title = null;
        String description = null;
        String iconURL = null;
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
        // Forwards to the detailed overload along with the stream's HLS, CORS and request header
        // settings from mediaInfo.
        playMedia(url, startPosition, mimeType, mediaInfo.getType(), title, description, iconURL, shouldLoop, subtitleInfo, listener,
            mediaInfo.getHlsAnalysis(), mediaInfo.isCorsOn(), mediaInfo.getCorsIP(), mediaInfo.getUserAgent(), mediaInfo.getReferrer(),
            mediaInfo.getOriginHeader());
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, MediaPlayer.LaunchListener listener) {
        // Starts at position 0 with an end position of -1.
        playMedia(mediaInfo, 0, -1, shouldLoop, listener);
    }

    @Override
    public void setSubtitleOnTheFly(String localURL) {
        // Swaps subtitles while media is playing; no reply is expected.
        WebReceiverCommand command = new WebReceiverCommand("subtitlesSet");
        command.addParam("url", localURL);
        sendCommandWithoutExpectingCallback(command, null);
    }

    @Override
    public void removeSubtitlesOnTheFly() {
        WebReceiverCommand command = new WebReceiverCommand("subtitlesStop");
        sendCommandWithoutExpectingCallback(command, null);
    }

    /*
    *   Method to send the style of subtitles to the server to enable it to choose the best option for the player
    * */
    @Override
    public void setStyleOnSubtitles(int backgroundColor, int textColor, float textSize, boolean bold, int italic, int textFontFamilyID, int textEdge, int textEdgeColor) {
        WebReceiverCommand command = new WebReceiverCommand("subtitlesStyleSet");
        // Colours are sent as RGB strings, and the background alpha travels separately as
        // backgroundOpacity.
        command.addParam("backgroundColor", HexColorFormatter.INSTANCE.formatRgb(backgroundColor));
        command.addParam("textColor", HexColorFormatter.INSTANCE.formatRgb(textColor));
        command.addParam("edgeColor", HexColorFormatter.INSTANCE.formatRgb(textEdgeColor));
        // The int is divided by 255, so 255 gives 1.0 and 51 gives 0.2.
        command.addParam("backgroundOpacity", getBackgroundOpacity(backgroundColor));
        command.addParam("textFont", getTextStyleFromFontFamily(textFontFamilyID));
        command.addParam("textSize", textSize);
        command.addParam("textStyle", bold ? "bold" : "normal");
        command.addParam("edgeStyle", getTextEdge(textEdge));
        sendCommandWithoutExpectingCallback(command, null);
    }

    @Override
    public void playMedia(String url, String mimeType, MediaInfo.MediaType mediaType, String title, String description, String iconURL, boolean shouldLoop, LaunchListener listener) {
        throw new UnsupportedOperationException();
    }

    public void playMedia(String streamURL, long startPosition, String contentType, MediaInfo.MediaType type, String title, String description, final String
        posterUrl, boolean shouldLoop, SubtitleInfo localSubtitle, final LaunchListener listener, HlsPlaylistParser.HlsAnalysis hlsAnalysis, boolean corsOn, String corsIP,
                          String userAgent, String referrer, String origin) {
        // Only a connected service sends the load; otherwise the listener gets error 1252 and
        // local state is torn down.
        if (isConnected()) {
            // The check ignores case, so "VIDEO/webm" and "video/x-matroska" are both sent as
            // video/mp4; other types pass through unchanged.
            if(contentType != null && contentType.toLowerCase().startsWith("video/")) {
                //Any video type is sent to the receiver as video/mp4
                contentType = "video/mp4";
            }
            WebReceiverCommand command = new WebReceiverCommand(LOAD_MEDIA)
                .addParam("media", type.name().toLowerCase())
                .addParam("url", streamURL)
                .addParam("position", startPosition)
                .addParam("mimeType", contentType)
                .addParam("corsOn", corsOn)
                .addParam("corsServer", corsIP);
            // Only non-empty header values are added, and the headers param is left out entirely
            // when none apply.
            JsonObject headerObject = new JsonObject();
            if (!TextUtils.isEmpty(userAgent)) {
                headerObject.addProperty("User-Agent", userAgent);
            }
            if (!TextUtils.isEmpty(referrer)) {
                headerObject.addProperty("Referer", referrer);
            }
            if (!TextUtils.isEmpty(origin)) {
                headerObject.addProperty("Origin", origin);
            }
            // Any cookie ProxyServlet holds for this stream URL is passed on so the receiver can
            // request the stream with it.
            String cookie = ProxyServlet.getCookie(streamURL);
            if(!TextUtils.isEmpty(cookie)) {
                headerObject.addProperty("Cookie", cookie);
            }
            if(headerObject.size() > 0) {
                command.addParam("headers", headerObject);
            }

            if (!TextUtils.isEmpty(posterUrl)) {
                command.addParam("poster", posterUrl);
            }
            if (localSubtitle != null && !TextUtils.isEmpty(localSubtitle.getUrl())) {
                command.addParam("subtitle", localSubtitle.getUrl());
            }
            // The listener is filed under loadMedia and resolves through onMediaLoaded or
            // onErrorEvent.
            sendCommand(command, listener);
        } else {
            Util.postError(listener, new ServiceCommandError(1252, "Not connected", null));
            // The disconnect is not announced to the receiver, but it still clears local state and
            // notifies the device listener.
            disconnect(false);
        }
    }

    @Override
    public void getMediaInfo(MediaInfoListener listener) {
        // Answered by the next onMediaInfoUpdated.
        sendCommand(new WebReceiverCommand(GET_MEDIA), listener);
    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
        // Subscriptions filed under getMedia are answered by onMediaInfoUpdated, not by the play
        // state path.
        URLServiceSubscription<MediaPlayer.MediaInfoListener> request = new URLServiceSubscription<MediaPlayer.MediaInfoListener>(this, GET_MEDIA, null, null);
        request.addListener(listener);
        addSubscription(request);
        return request;
    }

    @Override
    public void next(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    /**
     * Maps the edge style id to the receiver's name: 1 is outline, 2 is shadow, and 0, 3, 4 or any
     * other value is none.
     */
    private static String getTextEdge(int textEdge) {
        String edgeStyle = "none";
        switch (textEdge) {
            case 1:
                edgeStyle = "outline";
                break;
            case 2:
                edgeStyle = "shadow";
                break;
            case 0:
            case 3:
            case 4:
            default:
                edgeStyle = "none";
                break;
        }
        return edgeStyle;
    }

    @Override
    public void setPlaybackRate(double rate, ResponseListener<Object> listener) {
        // The rate is passed through unchanged, and success is posted once it is queued.
        sendCommandWithoutExpectingCallback(new WebReceiverCommand("speedSet").addParam("speed", rate), listener);
    }

    @Override
    public void rotateImage(int getOrientation) {
        // A positive value rotates counter-clockwise; zero or a negative value rotates clockwise.
        sendCommandWithoutExpectingCallback(new WebReceiverCommand(getOrientation > 0 ? "rotateCCW"
            : "rotateCW"), null);
    }

    @Override
    public boolean canZoomVideo() {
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
    public boolean isSubtitleStyleSupported() {
        return true;
    }

    @Override
    public boolean isSubtitleTextEdgeColorSupported() {
        return true;
    }

    @Override
    public boolean canChangePlayRate() {
        return true;
    }

    @Override
    public boolean canZoomImage() {
        return true;
    }

    @Override
    public boolean canRotateImage() {
        return true;
    }


    /**
     * Background opacity derived from the alpha of the color, from 0 to 1.
     *
     * @param color - The color for the calculation
     */
    private float getBackgroundOpacity(int color) {
        return BitmapUtils.alphaOf(color) / 255.0f;
    }

    private String getTextStyleFromFontFamily(int textFontFamilyID) {
        // Default shares the case-2 branch, so any unlisted id, such as 7 or -1, becomes serif.
        switch (textFontFamilyID) {
            default:
            case 2:
                return "serif";

            case 1:
            case 3:
            case 6:
                return "monospace";

            case 0:
            case 4:
            case 5:
                return "sans-serif";
        }
    }

    @Override
    public void zoom(float scale) {
        // The scale is sent as given, and no listener is involved.
        sendCommandWithoutExpectingCallback(new WebReceiverCommand("zoom")
            .addParam("scale", scale), null);
    }

    /**
     * No pending request is registered, so any reply is ignored, and the listener gets a null
     * success right after the command is queued.
     */
    private <T extends ResponseListener<?>> void sendCommandWithoutExpectingCallback(WebReceiverCommand command, T listener) {
        sendCommand(command, null);
        if (listener != null) {
            Util.postSuccess(listener, null);
        }
    }

    private <T extends ResponseListener<?>> void sendCommand(WebReceiverCommand command, T listener) {
        sendCommand(command, listener, null);
    }

    /**
     * The listener is filed before the command is queued, so a reply that comes back at once still
     * finds it; the tag defaults to the command name.
     */
    private <T extends ResponseListener<?>> void sendCommand(WebReceiverCommand command, T listener, String listenerTag) {
        if (listener != null) {
            addPendingRequest(listener, listenerTag == null ? command.getCommand() : listenerTag);
        }
        WebReceiverIOServlet.addCommand(command);
    }

    /**
     * Collects listeners for one target and removes their requests from the shared list, so each
     * one-shot listener is answered at most once.
     */
    private <T> List<T> getPendingRequest(String target) {
        // A new mutable list is returned, which lets callers add subscription listeners to it
        // without touching shared state.
        List<T> listeners = new ArrayList<T>();

        //Work on a copy of the pending requests to avoid a ConcurrentModificationException.
        List<URLServiceSubscription<?>> pendingRequestCopy = new ArrayList<>(pendingRequests);
        if (pendingRequestCopy.size() > 0) {
            List<URLServiceSubscription<?>> removeList = new ArrayList<URLServiceSubscription<?>>();

            for (URLServiceSubscription<?> request : pendingRequestCopy) {
                // The target match ignores case, and the listeners are cast to the caller's
                // expected type without a check.
                if (request.getTarget().equalsIgnoreCase(target)) {
                    for (int i = 0; i < request.getListeners().size(); i++) {
                        listeners.add((T) request.getListeners().get(i));
                        removeList.add(request);
                    }
                }
            }

            pendingRequests.removeAll(removeList);
        }

        return listeners;
    }

    /**
     * Returns its argument so callers can chain or return the stored request.
     */
    private URLServiceSubscription<? extends ResponseListener<? extends Object>> addPendingRequest(URLServiceSubscription<? extends ResponseListener<? extends Object>> request) {
        pendingRequests.add(request);

        return request;
    }

    private URLServiceSubscription<? extends ResponseListener<? extends Object>> addSubscription(URLServiceSubscription<? extends ResponseListener<? extends Object>> request) {
        subscriptions.add(request);

        return request;
    }

    @Override
    public void unsubscribe(URLServiceSubscription<?> subscription) {
        // Only persistent subscriptions are removed here; one-shot requests leave only when
        // answered.
        subscriptions.remove(subscription);
    }

    private <T extends ResponseListener<?>> URLServiceSubscription<T> addPendingRequest(T listener, String target) {
        // Wraps a single listener as a one-off request for the given target.
        URLServiceSubscription<T> request = new URLServiceSubscription<T>(this, target, null, null);
        request.addListener(listener);
        addPendingRequest(request);

        return request;
    }

    @Override
    protected void updateCapabilities() {
        // Capabilities advertised to the framework: the full media player and volume sets plus
        // WebVTT subtitles, play at position, basic transport and play state controls, and web app
        // launch and session actions.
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
        capabilities.add(WebAppLauncher.Connect);
        capabilities.add(WebAppLauncher.Disconnect);
        capabilities.add(WebAppLauncher.Join);
        capabilities.add(WebAppLauncher.Close);

        setCapabilities(capabilities);
    }
}
