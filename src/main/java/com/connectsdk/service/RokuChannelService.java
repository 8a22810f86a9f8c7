/*
 * Controls a receiver channel on a Roku device. Commands go out as URLs under the device's "input"
 * path, each carrying a callback address; results come back as JSON posted to the embedded
 * RemotePlaybackServlet. A request that needs an answer is parked in pendingRequests under a
 * target tag. The servlet passes each event to serverListener, which parses it, answers and
 * removes the matching pending listeners, and also notifies any long-lived subscriptions with that
 * tag. Connecting registers the servlet listener first, then either attaches to the channel
 * already in front or launches or installs it. It then waits for the channel's "ready" state
 * before sending deviceConnect.
 */
package com.connectsdk.service;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.connectsdk.R;
import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.command.URLServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.PermissionUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Notification;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import unnamed.ProxyServlet;
import unnamed.StreamServer;

public class RokuChannelService extends RokuServiceBase {

    /**
     * The channel id is matched as a case-insensitive prefix of an app id in isRokuChannelID, and
     * it is also the id used to launch or install the channel.
     */
    private static final String ROKU_CHANNEL_ID = "259656";
    /**
     * Tags such as this one are used as the target of URLServiceSubscription objects, and events
     * are matched to them with equalsIgnoreCase. The subscribe methods pass literal strings that
     * equal the public tags.
     */
    private static final String PLAY_COMMAND_LISTENER_TAG = "MediaLaunch";
    private static final String CHANNEL_READY_LISTENER_TAG = "ChannelReady";
    private static final String DEVICE_INFO_LISTENER_TAG = "DeviceInfo";
    private static final String DURATION_LISTENER_TAG = "Duration";
    private static final String MEDIA_INFO_LISTENER_TAG = "MediaInfo";
    public static final String PLAY_STATE_LISTENER_TAG = "PlayState";
    public static final String POSITION_LISTENER_TAG = "Position";
    public static final String SERVICE_FILTER = "roku:ecp_channel";
    /**
     * JSON key read by parseVideoState to detect an error report, and by parseError for the
     * numeric code it forwards to launch listeners.
     */
    protected static final String ERROR_CODE_TAG = "errorcode";
    private static final String TAG = RokuChannelService.class.getSimpleName();
    /**
     * Error code reported through reportFailedToConnect when the channel installer cannot be
     * launched during connectFromZero.
     */
    public static final int CHANNEL_FAILED_TO_INSTALL = 5473274;
    public static final String ID = "Roku Channel";
    public static final String UUID_END = "_roku_channel";

    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, SERVICE_FILTER);
    }

    /**
     * Every "position" event is pushed into this subject, and the throttled pipeline built lazily
     * in parsePositionAndDuration consumes it.
     */
    private PublishSubject<JSONObject> positionPublisher = PublishSubject.create();
    /**
     * Long-lived listeners that are never removed by incoming events. A copy-on-write list lets
     * the event handlers iterate it while subscribe calls add to it from other threads.
     */
    List<URLServiceSubscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    /**
     * One-shot requests waiting for a matching event. getPendingRequest removes them as soon as an
     * event with their tag arrives, so each one is answered at most once.
     */
    List<URLServiceSubscription<?>> pendingRequests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Registered with the servlet under getUUIDHashCode in connect. The servlet keeps only a
     * WeakReference, so this field is what keeps the listener reachable while the service exists.
     * Event names that are not listed below are ignored.
     */
    private RemotePlaybackServlet.RemotePlaybackEventListener serverListener =
            new RemotePlaybackServlet.RemotePlaybackEventListener() {
                @Override
                public void event(String eventName, JSONObject dictionary) {
                    Log.w(TAG, eventName + ":" +  dictionary);
                    // Any exception from a parser, including a JSONException for a missing key, is
                    // logged and reported as a "Roku_event_error" with key "event", so one bad
                    // payload does not reach the servlet thread.
                    try {
                        switch (eventName) {
                            case "state":
                                parseVideoState(dictionary);
                                break;
                            case "position":
                                parsePositionAndDuration(dictionary);
                                break;
                            case "deviceInfo":
                                parseDeviceInfo(dictionary);
                                break;
                            case "channelState":
                                parseChannelState(dictionary);
                                break;
                            case "mediaInfo":
                                parseMediaInfo(dictionary);
                                break;
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, e);
                        AppSupport.logException(e);
                        sendRokuError("event", dictionary);
                    } catch (Throwable e) {
                        Log.w(TAG, e);
                        AppSupport.logException(e);
                        sendRokuError("event", dictionary);
                    }
                }
            };
    /**
     * Stays true until a deviceInfo event carries a "subtitlesstyle" flag;
     * isSubtitleStyleSupported reports this value.
     */
    private boolean supportsSubtitleStyle = true;
    /**
     * Stays null until the first position event; after that it holds the single subscription to
     * the throttled position pipeline, so the pipeline is built only once.
     */
    private Disposable positionThrottle;
    /**
     * Holds the latest device-info request created by registerForDeviceInfoOnConnect, which is
     * replaced on each connect attempt.
     */
    private URLServiceSubscription<ResponseListener<Object>> deviceInfoRequest;

    public RokuChannelService(ServiceDescription foundServer, ServiceConfig serviceConfig) {
        super(foundServer, serviceConfig);
    }

    /**
     * Sends one command URL through ServiceCommand and wraps the caller's listener. When
     * checkForCallback is true, the HTTP success is swallowed because the real answer arrives
     * later as a servlet event matched through pendingRequests. Errors are always forwarded.
     */
    private <T> void _sendCommand(ResponseListener<T> listener, Uri.Builder uriBuilder, boolean checkForCallback) {
        String uri = uriBuilder.build().toString();

        PermissionUtils.isDebugBuild();

        ResponseListener<T> override = new ResponseListener<T>() {
            @Override
            public void onSuccess(T object) {
                // For example, getPosition passes true, so its listener hears nothing here and is
                // answered by the next position event instead. setSubtitleOnTheFly passes false,
                // so its listener receives this HTTP success directly.
                if (!checkForCallback && listener != null) {
                    listener.onSuccess(object);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Error " + error);
                Util.postError(listener, error);
            }
        };


        new ServiceCommand<T>(this, uri, null, override).send();
    }

    private void addPendingRequest(URLServiceSubscription<? extends ResponseListener<?>> command) {
        pendingRequests.add(command);
    }

    private void addSubscription(URLServiceSubscription<?> subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Adds an optional query parameter only while the URI stays within 3000 characters. The check
     * counts the URI built so far plus the raw value length; the key, the separators and any
     * percent-encoding are not counted. Example: with a 2900-character URI, a 150-character value
     * gives 3050, so it is skipped and logged. Null or empty values are dropped silently.
     */
    private void appendParameterIfItFits(
            Uri.Builder uriBuilder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            int len = uriBuilder.toString().length();
            if (value.length() + len <= 3000) {
                uriBuilder.appendQueryParameter(key, value);
            } else {
                Log.w(TAG, "Skipping " + key + " because of total length " + len + " + " + value.length() );
            }
        }
    }

    /**
     * The channel is already running, so there is no ready event to wait for. The device-info
     * request is queued before deviceConnect is sent, so a deviceInfo reply can be matched to it
     * and complete the connection.
     */
    private void connectToAlreadyInUseApp() {
        registerForDeviceInfoOnConnect();
        registerCallback();
    }

    /**
     * Maps the colour's alpha into the opacity labels sent with subtitlesStyleSet. 255 gives
     * "100%", 191 to 254 gives "75%", 128 to 190 gives "50%", 64 to 127 gives "25%", and 63 or
     * less gives "off". Example: alpha 200 gives "75%", and alpha 128 gives "50%".
     */
    private String getBackgroundOpacity(int backgroundColor) {
        int alpha = BitmapUtils.alphaOf(backgroundColor);
        if (alpha < 255 && alpha >= 191) {
            return "75%";
        } else if (alpha < 191 && alpha > 127) {
            return "50%";
        } else if (alpha <= 127 && alpha > 63) {
            return "25%";
        } else if (alpha <= 63) {
            return "off";
        }

        return "100%";
    }

    public static String getChannelID() {
        PermissionUtils.isDebugBuild();
        return ROKU_CHANNEL_ID;
    }

    /**
     * Snaps an arbitrary colour to the nearest of eight named colours and returns its label. The
     * default branch runs only if nearestColor returns a value outside the candidates; that case
     * is logged and falls back to "White".
     */
    private String getColorString(int backgroundColor) {
        int match = BitmapUtils.nearestColor(backgroundColor,
                Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN);
        switch (match) {
            case Color.WHITE: return "White";
            case Color.BLACK: return "Black";
            case Color.RED: return "Red";
            case Color.GREEN: return "Green";
            case Color.BLUE: return "Blue";
            case Color.YELLOW: return "Yellow";
            case Color.MAGENTA: return "Magenta";
            case Color.CYAN: return "Cyan";
            default:
                AppSupport.logEvent("roku color match fail", String.valueOf(backgroundColor), String.valueOf(match));
                return "White";
        }
    }

    /**
     * Collects the listeners of every pending request whose target equals the tag, ignoring case,
     * and removes those requests so they are answered once. Iterating a snapshot avoids holding
     * the synchronized list's lock while other threads add requests. The cast to T is unchecked;
     * each tag must only be used with one listener type. A matching request with no listeners is
     * not added to toRemove and stays queued.
     */
    private <T> List<T> getPendingRequest(String target) {
        List<T> result = new ArrayList<>();
        List<URLServiceSubscription<?>> clone = new ArrayList<>(pendingRequests);
        if (clone.size() > 0) {
            List<URLServiceSubscription<?> > toRemove = new ArrayList<>();
            for (URLServiceSubscription<?> subscription : clone) {
                if (subscription.getTarget().equalsIgnoreCase(target)) {
                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                        result.add((T) subscription.getListeners().get(i));
                        toRemove.add(subscription);
                    }
                }
            }
            pendingRequests.removeAll(toRemove);
        }
        return result;
    }

    /**
     * Reads a value in seconds under the given key and posts it in milliseconds to each listener,
     * while returning the raw seconds. Example: {"position": 42} sends 42000 to the listeners and
     * returns 42. If the key is absent, each listener gets an error, an event named "roku_no_"
     * plus the key is logged, and null is returned.
     */
    private Long getSecondInMillis(JSONObject object, List<? extends ResponseListener<Long>> listeners, String positionStr) throws JSONException {
        Long result = null;
        if (object.has(positionStr)) {
            long position = object.getLong(positionStr);
            result = position;
            for (ResponseListener<Long> listener : listeners) {
                Util.postSuccess(listener, position * 1000);
            }
        } else {
            for (ResponseListener<Long> listener : listeners) {
                Util.postError(listener, new ServiceCommandError("Error getting " + positionStr));
            }
            sendRokuError("roku_no_" + positionStr, object);
        }
        return result;
    }

    /**
     * Converts the caption edge type into the label used by subtitlesStyleSet; any value outside 0
     * to 4 becomes "Default".
     */
    private String getTextEdge(int edgeType) {
        switch (edgeType) {
            case 2:
                return "Drop shadow (left)";
            case 1:
                return "Uniform";
            case 3:
                return "Raised";
            case 4:
                return "Depressed";
            case 0:
                return "None";
            default:
                return "Default";
        }
    }

    /**
     * Buckets the font scale: below 0.75 gives Small, 0.75 up to but not including 1 gives Medium,
     * exactly 1 gives Default, and above 1 gives Large. Example: 0.8 gives "Medium". NaN fails
     * every comparison and reaches the final "Default".
     */
    private String getTextSize(float textSize) {
        if (textSize < 0.75) {
            return "Small";
        } else if (textSize >= 0.75 && textSize < 1) {
            return "Medium";
        } else if (textSize == 1) {
            return "Default";
        } else if (textSize > 1) {
            return "Large";
        }
        return "Default";
    }

    /**
     * Converts the typeface index into the caption font label; indices 0 to 6 are mapped and
     * anything else becomes "Default".
     */
    private String getTextStyleFromFontFamily(int typeface) {
        switch (typeface) {
            case 0:
                return "Sans Serif Proportional";
            case 1:
                return "Sans Serif Fixed Width";
            case 2:
                return "Serif Proportional";
            case 3:
                return "Serif Fixed Width";
            case 4:
                return "Casual";
            case 5:
                return "Cursive";
            case 6:
                return "Small Caps";
            default:
                return "Default";
        }
    }

    /**
     * Uses the host's Android id as the welcome message sent with the launch data and with
     * deviceConnect.
     */
    private String getTvWelcomeMessage() {
        return AppSupport.getHost().getAndroidId();
    }

    private boolean hasRokuChannel(List<AppInfo> appList) {
        for (AppInfo appInfo : appList) {
            if (isRokuChannelID(appInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The prefix match means an app id that starts with the channel id and has more characters
     * after it also counts as the channel.
     */
    public static boolean isRokuChannelID(AppInfo appInfo) {
        return appInfo.getId().toLowerCase().startsWith(getChannelID().toLowerCase());
    }

    /**
     * The launch result is only logged. The connection completes later, when the launched channel
     * posts its "ready" channel state and the ChannelReadyListener queued in connectFromZero
     * fires.
     */
    private void launchChannel(JSONObject launchData) {
        AppInfo appInfo = new AppInfo();
        appInfo.setId(RokuChannelService.getChannelID());
        launchAppWithInfo(appInfo, launchData, new AppLaunchListener() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        Log.w(TAG, "Failed to launch ", error);
                    }

                    @Override
                    public void onSuccess(LaunchSession object) {
                        Log.w(TAG, "launched");
                    }
                });
    }

    /**
     * Only the "ready" state is handled; it answers the ChannelReadyListener queued by
     * connectFromZero, which then sends deviceConnect. A payload without "state" throws and is
     * reported by serverListener, and any other state is only logged.
     */
    private void parseChannelState(JSONObject dictionary) throws JSONException {
        String state = dictionary.getString("state");
        switch (state) {
            case "ready":
                List<ChannelReadyListener> listeners = getPendingRequest(CHANNEL_READY_LISTENER_TAG);
                if (!listeners.isEmpty()) {
                    for (ChannelReadyListener listener : listeners) {
                        Util.postSuccess(listener, null);
                    }
                }
                break;
            default:
                AppSupport.logException(new Exception("Got unknwon channel state " + dictionary));
        }
    }

    /**
     * The subtitle-style flag is updated only when the key is present. Each pending device-info
     * listener then receives the whole payload; the listener queued by
     * registerForDeviceInfoOnConnect turns that into reportConnected.
     */
    private void parseDeviceInfo(JSONObject dictionary) throws JSONException {
        if (dictionary.has("subtitlesstyle")) {
            supportsSubtitleStyle = dictionary.getBoolean("subtitlesstyle");
        }

        List<ResponseListener<JSONObject>> listeners = getPendingRequest(DEVICE_INFO_LISTENER_TAG);
        for (ResponseListener<JSONObject> listener : listeners) {
            Util.postSuccess(listener, dictionary);
        }
    }

    /**
     * Reached only from the "failed" or "error" play states. Both "errorcode" and "errormessage"
     * are required; a missing key throws, and the exception passes up through parseVideoState to
     * serverListener.
     */
    private void parseError(JSONObject dictionary) throws JSONException {
        int errorCode = dictionary.getInt(ERROR_CODE_TAG);
        String errorMessage = dictionary.getString("errormessage");

        // An HTTP error code, when present, replaces the channel's error code
        if (dictionary.has("httperror")) {
            JSONObject errorObject = dictionary.getJSONObject("httperror");
            if (errorObject.has("code")) {
                errorCode = errorObject.getInt("code");
            }
        }

        // Only pending play-launch listeners receive the error, and getPendingRequest removes
        // them. Example: errorcode 3 with httperror.code 404 reaches each listener as code 404
        // with the original message and payload attached.
        List<LaunchListener> listeners = getPendingRequest(PLAY_COMMAND_LISTENER_TAG);
        for (LaunchListener listener : listeners) {
            if (listener != null) {
                Util.postError(listener, new ServiceCommandError(errorCode, errorMessage, dictionary));
            }
        }
    }

    /**
     * Answers pending getMediaInfo requests and every MediaInfo subscriber with one event.
     * getPendingRequest returns a fresh list, so adding the subscribers' listeners to it does not
     * change pendingRequests. The pending requests are removed before parsing, so a payload
     * without url, format, media or title still consumes them; in that case every listener gets
     * error 1913.
     */
    private void parseMediaInfo(JSONObject dictionary) {
        List<MediaInfoListener> listeners = getPendingRequest(MEDIA_INFO_LISTENER_TAG);
        if (subscriptions.size() > 0) {
            for (URLServiceSubscription<?> subscription : subscriptions) {
                if (subscription.getTarget().equalsIgnoreCase(MEDIA_INFO_LISTENER_TAG)) {
                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                        listeners.add((MediaInfoListener) subscription.getListeners().get(i));
                    }
                }
            }
        }
        try {
            MediaInfo mediaInfo = new MediaInfo(dictionary.getString("url"), // String url
                    dictionary.getString("format"), // String mimeType
                    MediaInfo.MediaType.getTypeFromString(dictionary.getString("media")), // MediaInfo.MediaType type
                    dictionary.getString("title"), // String title
                    null);
            for (MediaInfoListener listener : listeners) {
                if (listener != null) {
                    Util.postSuccess(listener, mediaInfo);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
            AppSupport.logException(e);
            for (MediaInfoListener listener : listeners) {
                if (listener != null) {
                    Util.postError(listener, new ServiceCommandError(1913, "Error getting media info", e));
                }
            }
        }
    }

    /**
     * Every position event goes through a throttleLatest window of 1000 ms. The first event is
     * passed on at once; after that, at most one per second is delivered, and it is the latest of
     * each burst. Example: events at 0, 300 and 600 ms deliver the first at once and the one from
     * 600 ms when the window closes, while the one from 300 ms is dropped. Delayed deliveries run
     * on RxJava's computation scheduler rather than the servlet thread.
     */
    private void parsePositionAndDuration(JSONObject dictionary) {
        Log.w(TAG, "Parse position and duration");
        if (positionThrottle == null) {
            positionThrottle = positionPublisher.doOnEach(new Consumer<Notification<JSONObject>>() {
                        @Override
                        public void accept(Notification<JSONObject> result) {

                        }})
                .throttleLatest(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject dictionary) throws JSONException {
                        // Pending listeners are collected when the throttled item is delivered,
                        // not when the event arrives, so a getPosition call can wait up to about a
                        // second for its answer.
                        List<PositionListener> listeners = getPendingRequest(POSITION_LISTENER_TAG);
                        if (subscriptions.size() > 0) {
                            for (URLServiceSubscription<?> subscription : subscriptions) {
                                if (subscription.getTarget().equalsIgnoreCase(POSITION_LISTENER_TAG)) {
                                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                                        listeners.add((PositionListener) subscription.getListeners().get(i));
                                    }
                                }
                            }
                        }
                        Log.w(TAG, "sending position ");
                        // One positionGet event answers both position and duration. getPosition
                        // and getDuration send the same command, and each kind of listener reads
                        // its own key from the same payload.
                        getSecondInMillis(dictionary, listeners, "position");

                        List<DurationListener> durationListeners = getPendingRequest(DURATION_LISTENER_TAG);
                        if (subscriptions.size() > 0) {
                            for (URLServiceSubscription<?> subscription : subscriptions) {
                                if (subscription.getTarget().equalsIgnoreCase(DURATION_LISTENER_TAG)) {
                                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                                        durationListeners.add((DurationListener) subscription.getListeners().get(i));
                                    }
                                }
                            }
                        }
                        Log.w(TAG, "sending duration ");
                        getSecondInMillis(dictionary, durationListeners, "duration");
                    }
                });
        }
        positionPublisher.onNext(dictionary);
    }

    /**
     * Maps the channel's state string to a PlayStateStatus and posts it to the given listeners,
     * which may be an empty list. "ready" and "playing" also complete pending play launches, and
     * this is the only place playMedia's LaunchListener succeeds. "failed" and "error" fail them
     * through parseError. Unknown strings become Unknown and are logged, and a payload without
     * "state" sends an error to every listener.
     */
    private void parseVideoState(JSONObject dictionary, List<PlayStateListener> listeners) throws JSONException {
        if (dictionary.has("state")) {
            MediaControl.PlayStateStatus playState;
            String state = dictionary.getString("state");

            switch (state) {
                case "loading":
                case "buffering":
                    playState = MediaControl.PlayStateStatus.Buffering;
                    break;
                case "ready":
                case "playing":
                    playState = MediaControl.PlayStateStatus.Playing;
                    List<LaunchListener> launchListeners = getPendingRequest(PLAY_COMMAND_LISTENER_TAG);

                    for (LaunchListener listener : launchListeners) {
                        if (listener != null) {
                            LaunchSession launchSession = new LaunchSession();
                            launchSession.setService(this);
                            launchSession.setSessionType(LaunchSession.LaunchSessionType.Media);

                            // Each pending launch gets a new media LaunchSession bound to this
                            // service, wrapped with this service as its MediaControl.
                            Util.postSuccess(listener, new MediaPlayer.MediaLaunchObject(launchSession, this));
                        }
                    }
                    break;
                case "paused":
                    playState = MediaControl.PlayStateStatus.Paused;
                    break;
                case "failed":
                case "error":
                    playState = MediaControl.PlayStateStatus.Finished;
                    parseError(dictionary);
                    break;
                case "idle":
                case "stopped":
                case "none":
                case "finished":
                    playState = MediaControl.PlayStateStatus.Finished;
                    break;
                default:
                    playState = MediaControl.PlayStateStatus.Unknown;
                    sendRokuError("state", dictionary);
                    break;
            }

            for (PlayStateListener listener : listeners) {
                Util.postSuccess(listener, playState);
            }
        } else {
            for (PlayStateListener listener : listeners) {
                Util.postError(listener, new ServiceCommandError("Error getting state"));
            }
            sendRokuError("no_state", dictionary);
        }
    }

    /**
     * Queues a one-shot device-info request whose success marks the service connected. It must be
     * queued before the channel can send deviceInfo; otherwise the event finds no pending listener
     * and the connection never reports success.
     */
    private void registerForDeviceInfoOnConnect() {
        deviceInfoRequest = new URLServiceSubscription<>(this, DEVICE_INFO_LISTENER_TAG, null, null);
        deviceInfoRequest.addListener(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Failed to connect ", error);
                setNotConnected();
                reportFailedToConnect(error);
            }

            @Override
            public void onSuccess(Object object) {
                reportConnected(true);
            }
        });
        addPendingRequest(deviceInfoRequest);
    }

    /**
     * The command expects a callback, so the answer arrives as a "state" event and is matched to
     * the request that getPlayState queued under the play-state tag.
     */
    private void requestPlayState(final PlayStateListener listener) {
        sendCommand(listener, getRequestUriBuilder("state"), true, true);
    }

    /**
     * Logs an analytics event named "Roku_event_error" with one entry, mapping the given key to
     * the full JSON payload.
     */
    private void sendRokuError(String key, JSONObject dictionary) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, dictionary.toString());
        AppSupport.logEventMap("Roku_event_error", map);
    }

    /**
     * Entry point for "state" events. A non-zero errorcode is parsed with an empty listener list,
     * so play-state requests and subscribers are not notified and pending play-state requests stay
     * queued; pending launches can still fail through the "error" branch. With errorcode 0 or
     * absent, pending requests and subscribers both receive the new state.
     */
    protected void parseVideoState(JSONObject jsonObject) throws JSONException {
        List<PlayStateListener> listeners = new ArrayList<>();
        if (jsonObject.has(ERROR_CODE_TAG)) {
            if (jsonObject.getInt(ERROR_CODE_TAG) != 0) {
                parseVideoState(jsonObject, listeners);
                return;
            }
        }
        listeners = getPendingRequest(PLAY_STATE_LISTENER_TAG);
        if (subscriptions.size() > 0) {
            for (URLServiceSubscription<?> subscription : subscriptions) {
                if (subscription.getTarget().equalsIgnoreCase(PLAY_STATE_LISTENER_TAG)) {
                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                        listeners.add((PlayStateListener) subscription.getListeners().get(i));
                    }
                }
            }
        }
        parseVideoState(jsonObject, listeners);
    }

    @Override
    public boolean canChangePlayRate() {
        return false;
    }

    @Override
    public boolean canRotateImage() {
        return false;
    }

    @Override
    public boolean canRotateVideo() {
        return false;
    }

    @Override
    public boolean canSetSubtitlesOnTheFly() {
        return false;
    }

    @Override
    public boolean canZoomImage() {
        return true;
    }

    @Override
    public boolean canZoomVideo() {
        return false;
    }

    /**
     * Closing media is not offered here: callers get an UnsupportedOperationException rather than
     * a listener error. The same applies to removeSubtitlesOnTheFly, sendMessage and
     * setPlaybackRate.
     */
    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * The servlet listener is registered before any command is sent, so events posted during the
     * handshake are not lost. If the channel is already in front, the service attaches to it; if
     * the screensaver is running, back is pressed first. If the running app cannot be read, or
     * another app is in front, the channel is started from scratch.
     */
    @Override
    public void connect() {
        RemotePlaybackServlet.addListener(getUUIDHashCode(), serverListener);
        getRunningApp(new Launcher.AppInfoListener() {
            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "error getting app list", error);
                connectFromZero();
            }

            @Override
            public void onSuccess(final AppInfo object) {
                Log.w(TAG, "Got running app" + object);
                if (object != null && isRokuChannelID(object)) {
                    if (object.isScreensaverRunning()) {
                        back(new ResponseListener<Object>() {
                            @Override
                            public void onError(ServiceCommandError error) {
                                connectFromZero();
                            }

                            @Override
                            public void onSuccess(Object object) {
                                connectToAlreadyInUseApp();
                            }
                        });
                    } else {
                        connectToAlreadyInUseApp();
                    }
                } else {
                    connectFromZero();
                }
            }
        });
    }

    /**
     * Starts the channel and waits for it. The sequence is: queue the device-info and
     * channel-ready requests, fetch the app list, then launch the channel if it is installed or
     * launch the installer with the same data. The channel's "ready" state triggers
     * registerCallback, and a later deviceInfo event reports the connection. Both requests are
     * queued before getAppList, so events from the launched channel find them.
     */
    protected void connectFromZero() {
        final JSONObject launchData = new JSONObject();
        try {

            launchData.put("callback", getCallbackAddress());
            launchData.put("welcomeMessage", getTvWelcomeMessage());

        } catch (JSONException e) {
            AppSupport.logException(e);
            Log.w(TAG, e);
            setNotConnected();
            // Building the launch data failed, so the servlet listener is dropped and the failure
            // is reported with code 1914; nothing has been queued yet.
            reportFailedToConnect(new ServiceCommandError(1914, e.getMessage(), e));
            return;
        }


        registerForDeviceInfoOnConnect();
        ChannelReadyListener channelReadyListener = new ChannelReadyListener() {

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Failed to connect ", error);
                reportFailedToConnect(error);
            }

            @Override
            public void onSuccess(Void object) {
                registerCallback();
            }
        };

        final URLServiceSubscription<ChannelReadyListener> readyRequest =
                new URLServiceSubscription<>(this, CHANNEL_READY_LISTENER_TAG, null,
                        null);
        readyRequest.addListener(channelReadyListener);
        addPendingRequest(readyRequest);
        Launcher.AppListListener appListResponseListener = new Launcher.AppListListener() {

            @Override
            public void onError(ServiceCommandError error) {
                Log.w(TAG, "Failed to get app list ", error);
                reportFailedToConnect(error);
            }

            @Override
            public void onSuccess(List<AppInfo> object) {
                if (hasRokuChannel(object)) {
                    launchChannel(launchData);
                } else {

                    // The installer's success is ignored here. The queued channel-ready request
                    // simply stays pending until the installed channel starts and reports "ready".
                    launchInstallApp(getChannelID(), launchData,
                            new ResponseListener<String>() {

                                @Override
                                public void onError(ServiceCommandError error) {
                                    Log.w(TAG, "Failed to launch installer ", error);
                                    reportFailedToConnect(new ServiceCommandError(CHANNEL_FAILED_TO_INSTALL,
                                            getString(R.string.roku_channel_failed_to_install), error));
                                }

                                @Override
                                public void onSuccess(String object) {
                                }

                            });
                }
            }
        };
        getAppList(appListResponseListener);
    }

    /**
     * The service is marked disconnected and its servlet listener removed before anything else, so
     * no further events reach it. The device listener is told of the disconnect whether or not the
     * running app can be read. Home is pressed only when the channel is in front and
     * shouldReturnToDefault is set.
     */
    @Override
    public void disconnect(final boolean shouldReturnToDefault) {
        setNotConnected();
        if (mServiceReachability != null)
            mServiceReachability.stop();
        getRunningApp(new Launcher.AppInfoListener() {
            @Override
            public void onError(ServiceCommandError error) {
                sendDisconnectToDeviceListener();
            }

            @Override
            public void onSuccess(AppInfo object) {
                sendDisconnectToDeviceListener();
                if (object != null && isRokuChannelID(object)) {
                    if (object.isScreensaverRunning() && shouldReturnToDefault) {
                        home(null);
                    }
                    if (shouldReturnToDefault) {
                        home(null);
                    }
                }
            }
        });
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        playMedia(mediaInfo, false, listener);
    }

    @Override
    public void displayImage(
            String url, String mimeType, String title, String description, String iconSrc,
            LaunchListener listener) {
        playMedia(url, mimeType, MediaInfo.MediaType.IMAGE, title, description, iconSrc, false,
                listener);
    }

    /**
     * The servlet takes the event name from the last path segment and the uuid from the segment
     * before it, so the channel posts to this address with the event name appended, for example
     * "<address>/state".
     */
    protected String getCallbackAddress() {
        return RemotePlaybackServlet.getServerPlusPrefix() + getUUIDHashCode();
    }

    /**
     * Sends the same positionGet command as getPosition. The answer comes from the throttled
     * position handler, which reads "duration" from that event; the command is sent without
     * checking which app is in front.
     */
    @Override
    public void getDuration(DurationListener listener) {
        final URLServiceSubscription<DurationListener> request =
                new URLServiceSubscription<>(this, DURATION_LISTENER_TAG, null, null);
        request.addListener(listener);
        addPendingRequest(request);

        sendCommand(listener, getRequestUriBuilder("positionGet"), true, false);
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public int getIconResource() {
        return R.drawable.wvc_device_icon_roku;
    }

    @Override
    public MediaControl getMediaControl() {
        return this;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityMethods.CapabilityPriorityLevel.NORMAL;
    }

    @Override
    public void getMediaInfo(MediaInfoListener listener) {
        final URLServiceSubscription<MediaInfoListener> request =
                new URLServiceSubscription<>(this, MEDIA_INFO_LISTENER_TAG, null, null);
        request.addListener(listener);
        addPendingRequest(request);

        sendCommand(listener, getRequestUriBuilder("mediaInfo"), true, false);
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return this;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
        return CapabilityMethods.CapabilityPriorityLevel.HIGH;
    }

    /**
     * Unlike getPosition and getDuration, this request checks that the channel is in front before
     * sending; otherwise the service disconnects and the command is not sent.
     */
    @Override
    public void getPlayState(PlayStateListener listener) {
        final URLServiceSubscription<PlayStateListener> request =
                new URLServiceSubscription<>(this, PLAY_STATE_LISTENER_TAG, null, null);
        request.addListener(listener);
        addPendingRequest(request);

        requestPlayState(listener);
    }

    @Override
    public void getPosition(PositionListener listener) {
        final URLServiceSubscription<PositionListener> request =
                new URLServiceSubscription<>(this, POSITION_LISTENER_TAG, null, null);
        request.addListener(listener);
        addPendingRequest(request);

        sendCommand(listener, getRequestUriBuilder("positionGet"), true, false);
    }

    protected Uri.Builder getRequestUriBuilder(String command) {
        return new Uri.Builder()
                .scheme("http")
                .encodedAuthority(serviceDescription.getIpAddress() + ":" + serviceDescription.getPort())
                .path("input")
                .appendQueryParameter("cmd", command)
                .appendQueryParameter("callback", getCallbackAddress());
    }

    protected void handleAppNotRunningOnCommand() {
        Log.w(TAG, "Channel not running, disconnecting");
        // Passing false leaves the TV where it is instead of pressing home.
        disconnect(false);
    }

    @Override
    public boolean isShouldTintResource() {
        return false;
    }

    @Override
    public boolean isSubtitleStyleSupported() {
        return supportsSubtitleStyle;
    }

    @Override
    public boolean isSubtitleTextEdgeColorSupported() {
        return false;
    }

    /**
     * Uses the first image as the icon, if there is one, and passes on the start time in
     * milliseconds together with the request headers kept in the MediaInfo.
     */
    @Override
    public void playMedia(MediaInfo mediaInfo, long startTime,
                          long endTime, boolean shouldLoop, final LaunchListener listener) {
        List<ImageInfo> imageList = mediaInfo.getImages();

        String iconSrc = null;
        ImageInfo icon = null;

        if (imageList != null && !mediaInfo.getImages().isEmpty()) {
            icon = mediaInfo.getImages().get(0);
        }

        if (icon != null) {
            iconSrc = icon.getUrl();
        }

        playMedia(mediaInfo.getUrl(), mediaInfo.getMimeType(), mediaInfo.getType(), mediaInfo.getSubtitleInfo(), startTime,
                mediaInfo.getTitle(), mediaInfo.getDescription(), iconSrc, shouldLoop,
                listener, mediaInfo.getUserAgent(), mediaInfo.getReferrer(), mediaInfo.getOriginHeader());
    }

    @Override
    public void playMedia(final MediaInfo mediaInfo, boolean shouldLoop, final LaunchListener listener) {
        playMedia(mediaInfo, 0, -1, shouldLoop, listener);
    }

    /**
     * When a subtitle URL is present, it is sent first and playback starts after that command
     * finishes, whether it succeeds or fails. The subtitle URL is still passed on, so the play
     * command marks subtitles as present either way.
     */
    public void playMedia(final String url, final String mimeType, final MediaInfo.MediaType mediaType, final SubtitleInfo subtitleInfo, final long position, final String title, final String description, final String iconSrc, boolean shouldLoop, final LaunchListener listener, final String userAgent, final String referrer, final String originHeader) {
        if (subtitleInfo != null) {
            String subtitleUrl = subtitleInfo.getUrl();
            if (!TextUtils.isEmpty(subtitleUrl)) {
                setSubtitleOnTheFly(subtitleInfo.getUrl(), new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        playMediaAfterSubtitles(url, subtitleInfo.getUrl(), mimeType, mediaType, position,
                                title, iconSrc, listener, userAgent, referrer, originHeader);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        playMediaAfterSubtitles(url, subtitleInfo.getUrl(), mimeType, mediaType, position,
                                title, iconSrc, listener, userAgent, referrer, originHeader);
                    }
                });
                return;
            }

        }
        playMediaAfterSubtitles(url, null, mimeType, mediaType, position, title, iconSrc, listener, userAgent, referrer, originHeader);
    }

    @Override
    public void playMedia(String url, String mimeType, MediaInfo.MediaType mediaType, String title, String description, String iconSrc, boolean shouldLoop, LaunchListener listener) {
        playMedia(url, mimeType, mediaType, null, 0, title, description, iconSrc, shouldLoop, listener, null, null, null);
    }

    /**
     * Builds and sends the play command; url and mediaType must be non-null. Adaptive types become
     * "dash" or "hls"; otherwise the video/, image/ or audio/ prefix is stripped, so "video/MP4"
     * gives "mp4". Any other type, including null, also gives "mp4". The position is sent in whole
     * seconds, so 90500 ms gives "90".
     */
    protected void playMediaAfterSubtitles(final String url, final String subtitleUrl, final String mimeType, final MediaInfo.MediaType mediaType, final long position, final String title, final String iconSrc, final LaunchListener listener, final String userAgent, final String referrer, final String originHeader) {
        if (mediaType == MediaInfo.MediaType.IMAGE) {
            sendText(" ");
        }
        String mimeTypeForRoku;
        if (MediaUtils.isAdaptiveStreamMime(mimeType)) {
            if (MediaUtils.isDashContent(mimeType)) {
                mimeTypeForRoku = "dash";
            } else {
                mimeTypeForRoku = "hls";
            }
        } else {
            String typeString = mimeType == null ? "" : mimeType.toLowerCase();
            if (typeString.startsWith("video/")) {
                mimeTypeForRoku = typeString.replace("video/", "");
            } else if (typeString.startsWith("image/")) {
                mimeTypeForRoku = typeString.replace("image/", "");
            } else if (typeString.startsWith("audio/")) {
                mimeTypeForRoku = typeString.replace("audio/", "");
            } else {
                mimeTypeForRoku = "mp4";
            }
        }


        Uri.Builder uriBuilder = getRequestUriBuilder("play");
        uriBuilder.appendQueryParameter("url", url)
                .appendQueryParameter("pos", String.valueOf(position / 1000))
                .appendQueryParameter("sub", String.valueOf(!TextUtils.isEmpty(subtitleUrl)))
                .appendQueryParameter("tit", title)
                .appendQueryParameter("media", mediaType.toString().toLowerCase())
                .appendQueryParameter("fmt", mimeTypeForRoku);
        // Cookie, user agent, referrer and origin are forwarded only for URLs not served by the
        // local stream server; each one is added only if it fits the length limit.
        if (!url.startsWith(StreamServer.getServerUrl())) {
            appendParameterIfItFits(uriBuilder, "coo", ProxyServlet.getCookie(url));
            appendParameterIfItFits(uriBuilder, "ua", userAgent);
            appendParameterIfItFits(uriBuilder, "ref", referrer);
            appendParameterIfItFits(uriBuilder, "ori", originHeader);
            if (url.contains("X-Forwarded-For")) {
                int i = url.indexOf("X-Forwarded-For");
                i++;
                i += 15;
                if (i < url.length()) {
                    String ff = url.substring(i);
                    appendParameterIfItFits(uriBuilder, "xff", ff.trim());
                }
            }
        }

        // The listener is answered later by a "state" event: "ready" or "playing" completes it,
        // and "failed" or "error" fails it through parseError.
        final URLServiceSubscription<LaunchListener> request =
                new URLServiceSubscription<LaunchListener>(this, PLAY_COMMAND_LISTENER_TAG, null, null);
        request.addListener(listener);
        addPendingRequest(request);
        sendCommand(listener, uriBuilder, true, true);
    }

    /**
     * Sends deviceConnect with the callback address and, when available, the welcome message. No
     * listener is attached and no callback is expected, and the command is only sent when the
     * channel is in front.
     */
    protected void registerCallback() {
        String tvWelcomeMessage = getTvWelcomeMessage();
        Uri.Builder uriBuilder = getRequestUriBuilder("deviceConnect")
                .appendQueryParameter("callback", getCallbackAddress());

        if (!TextUtils.isEmpty(tvWelcomeMessage)) {
            uriBuilder.appendQueryParameter("welcomeMessage", tvWelcomeMessage);
        }

        sendCommand(null, uriBuilder, false, true);
    }

    @Override
    public void removeSubtitlesOnTheFly() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void rotateImage(int degrees) {
        getRequestUriBuilder("rotate");
    }

    /**
     * The position is truncated to whole seconds, so 12999 ms is sent as 12.
     */
    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        Uri.Builder uriBuilder = getRequestUriBuilder("positionSet")
                .appendQueryParameter("position", String.valueOf(position / 1000));
        sendCommand(listener, uriBuilder, true, false);
    }

    /**
     * With requireApp, the running app is checked first. If no app is running, or another app is
     * in front, the service disconnects, the command is not sent and its listener is not called.
     * If the screensaver is running, back is pressed and the command is sent whatever the result.
     * If the running app cannot be read, the command is sent anyway.
     */
    protected <T> void sendCommand(final ResponseListener<T> listener, final Uri.Builder uriBuilder, final boolean expectCallback, boolean requireApp) {
        if (requireApp) {
            getRunningApp(new AppInfoListener() {
                @Override
                public void onError(ServiceCommandError error) {
                    Log.w(TAG, "Error getting app, sending command anyway", error);
                    _sendCommand(listener, uriBuilder, expectCallback);
                }

                @Override
                public void onSuccess(AppInfo object) {
                    //no app
                    if (object == null) {
                        handleAppNotRunningOnCommand();
                    } else {
                        if (!isRokuChannelID(object)) {
                            handleAppNotRunningOnCommand();
                        } else {
                            if (object.isScreensaverRunning()) {
                                back(new ResponseListener<Object>() {
                                    @Override
                                    public void onError(ServiceCommandError  error) {
                                        _sendCommand(listener, uriBuilder, expectCallback);
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        _sendCommand(listener, uriBuilder, expectCallback);
                                    }
                                });
                            } else {
                                _sendCommand(listener, uriBuilder, expectCallback);
                            }
                        }
                    }
                }
            });
        } else {
            _sendCommand(listener, uriBuilder, expectCallback);
        }
    }

    /**
     * The device listener is called on the UI thread and only if one is set.
     */
    protected void sendDisconnectToDeviceListener() {
        Util.runOnUI(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onDisconnect(RokuChannelService.this, null);
                }
            }
        });
    }

    @Override
    public void sendMessage(String message, ResponseListener<Object> listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Marks this as no longer connected and removes the callback in the server.
     */
    protected void setNotConnected() {
        connected = false;
        // After this call, the servlet ignores events for this uuid until connect registers the
        // listener again.
        RemotePlaybackServlet.removeListener(getUUIDHashCode());
    }

    @Override
    public void setPlaybackRate(double rate, ResponseListener<Object> listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Converts Android-style caption settings into the labels sent with subtitlesStyleSet.
     * Background opacity and background colour are both derived from backgroundColor; text colour
     * is snapped to a named colour as well.
     */
    @Override
    public void setStyleOnSubtitles(int backgroundColor, int textColor, float fontScale, boolean edgeAntialiasing, int textShadowColor, int typeface, int subtitleEdgeType, int subtitleEdgeColor) {
        Uri.Builder uriBuilder = getRequestUriBuilder("subtitlesStyleSet")
                .appendQueryParameter("textStyle", getTextStyleFromFontFamily(typeface))
                .appendQueryParameter("textEdgeEffect", getTextEdge(subtitleEdgeType))
                .appendQueryParameter("backgroundOpacity", getBackgroundOpacity(backgroundColor))
                .appendQueryParameter("backgroundColor", getColorString(backgroundColor))
                .appendQueryParameter("textColor", getColorString(textColor))
                .appendQueryParameter("textSize", getTextSize(fontScale));

        sendCommand(null, uriBuilder, true, false);
    }

    @Override
    public void setSubtitleOnTheFly(String url) {
        this.setSubtitleOnTheFly(url, null);
    }

    /**
     * The language is fixed to "eng". No callback is expected, so the HTTP success goes straight
     * to the listener, which playMedia relies on to continue with the play command.
     */
    protected void setSubtitleOnTheFly(String url, ResponseListener<Object> listener) {
        Uri.Builder uriBuilder = getRequestUriBuilder("subtitlesSet")
                .appendQueryParameter("url", url)
                .appendQueryParameter("lang", "eng");
        sendCommand(listener, uriBuilder, false, true);
    }

    @Override
    public void stop(final ResponseListener<Object> listener) {
        sendCommand(listener, getRequestUriBuilder("stop"), true, true);
    }

    /**
     * The subscription stays in the list and receives the duration from every throttled position
     * event until it is removed.
     */
    @Override
    public ServiceSubscription<DurationListener> subscribeDuration(DurationListener listener) {
        final URLServiceSubscription<DurationListener> request =
                new URLServiceSubscription<>(this, "Duration", null, null);
        request.addListener(listener);
        addSubscription(request);

        return request;
    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
        final URLServiceSubscription<MediaInfoListener> request =
                new URLServiceSubscription<>(this, "MediaInfo", null, null);
        request.addListener(listener);
        addSubscription(request);

        return request;
    }

    @Override
    public ServiceSubscription<MessageReceivedListener> subscribeMessageReceived(MessageReceivedListener listener) {
        // Message subscriptions are not offered; callers receive null.
        return null;
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        final URLServiceSubscription<PlayStateListener> request =
                new URLServiceSubscription<>(this, "PlayState", null, null);
        request.addListener(listener);
        addSubscription(request);

        return request;
    }

    @Override
    public ServiceSubscription<PositionListener> subscribePosition(PositionListener listener) {
        final URLServiceSubscription<PositionListener> request =
                new URLServiceSubscription<>(this, "Position", null, null);
        request.addListener(listener);
        addSubscription(request);

        return request;
    }

    /**
     * Keeps the parent's capabilities and adds the full MediaPlayer and MediaControl sets plus
     * four specific capability strings.
     */
    @Override
    protected void updateCapabilities() {
        super.updateCapabilities();
        List<String> capabilities = new ArrayList<>(getCapabilities());

        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        Collections.addAll(capabilities, MediaControl.Capabilities);
        capabilities.add("MediaPlayer.Play.VideoAtPosition");
        capabilities.add("MediaPlayer.Subtitle.WebVTT");
        capabilities.add("MediaControl.Position.Subscribe");
        capabilities.add("MediaControl.Duration.Subscribe");
        setCapabilities(capabilities);
    }

    /**
     * Sent without an app check or expected callback; the scale is formatted with String.valueOf,
     * so 1.5 is sent as "1.5".
     */
    @Override
    public void zoom(float percent) {
        Uri.Builder uriBuilder = getRequestUriBuilder("zoom")
                .appendQueryParameter("value", String.valueOf(percent));
        sendCommand(null, uriBuilder, false, false);
    }

    /**
     * The ready signal has no payload, and parseChannelState posts null to it.
     */
    public interface ChannelReadyListener extends ResponseListener<Void> {
    }

    /**
     * Receives the event posts sent to callback addresses and routes them by uuid to registered
     * listeners. The registry is static, so it is shared by every service instance. Its values are
     * weak references, so it never keeps a service's listener alive; an entry whose listener has
     * been collected is removed the next time an event arrives for it.
     */
    public static class RemotePlaybackServlet extends HttpServlet {
        private static final Map<String, WeakReference<RemotePlaybackEventListener>> listeners =
                Collections.synchronizedMap(new HashMap<>());
        public static final String PATH_PREFIX = "/remote_playback/";
        public static void addListener(String subscription, RemotePlaybackEventListener eventListener) {
            listeners.put(subscription, new WeakReference<>(eventListener));
        }

        public static String getServerPlusPrefix() {
            // The callback base is the stream server URL followed by "/remote_playback/";
            // getCallbackAddress appends the service's uuid hash.
            return StreamServer.awaitServerUrl() + PATH_PREFIX;
        }

        public static void removeListener(String subscription) {
            listeners.remove(subscription);
        }

        /**
         * These handlers are empty because service is overridden below and handles every HTTP
         * method itself, so HttpServlet's usual dispatch to them never happens.
         */
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {

        }

        @Override
        protected void doHead(HttpServletRequest req, HttpServletResponse resp) { }

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) { }

        /**
         * Splits the path info into uuid and event name, reads the whole body as JSON and passes
         * it to the registered listener. Example: path info ending "/abc/state" gives event
         * "state" for uuid "abc". A body that is not valid JSON is logged and still answered with
         * 200, and an unknown uuid is ignored. A path without a slash, or a missing path info,
         * throws and is only logged, so no status is set.
         */
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
            try {
                String pathInfo = req.getPathInfo();
                int lastSlash = pathInfo.lastIndexOf("/");
                String eventName = pathInfo.substring(lastSlash + 1);
                String uuidPath = pathInfo.substring(0,lastSlash);
                int uuidStart = uuidPath.lastIndexOf("/");
                String uuid = uuidPath.substring(uuidStart + 1);

                BufferedReader reader = new BufferedReader(new InputStreamReader(req.getInputStream()));
                StringBuffer builder = new StringBuffer();
                String line;
                // Lines are rejoined with CRLF; the line breaks do not change how the JSON is
                // parsed.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\r\n");
                }
                String out = builder.toString();
                try {
                    JSONObject result = new JSONObject(out);

                    PermissionUtils.isDebugBuild();

                    WeakReference<RemotePlaybackEventListener> reference = listeners.get(uuid);
                    if (reference != null) {
                        RemotePlaybackEventListener eventListener = reference.get();
                        if (eventListener == null) {
                            removeListener(uuid);
                        } else {
                            eventListener.event(eventName, result);
                        }
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "Unable to read " + out, e);
                    AppSupport.logMessage("Unable to read " + out);
                    AppSupport.logException(e);
                }

                // The channel always gets 200 once the body has been read, even when the payload
                // was unreadable or had no listener.
                resp.setStatus(HttpServletResponse.SC_OK);
                resp.getOutputStream().close();
            } catch (Throwable e) {
                Log.w(TAG, e);
                AppSupport.logException(e);
            }
        }

        /**
         * Called on the servlet's request thread with the event name from the URL path and the
         * parsed JSON body.
         */
        public interface RemotePlaybackEventListener {
            void event(String eventName, JSONObject dictionary);
        }
    }
}
