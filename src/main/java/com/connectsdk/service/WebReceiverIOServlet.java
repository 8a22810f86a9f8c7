/*
 * Serves the HTTP endpoint that a browser-based receiver talks to. service() reads each request's
 * last path segment as a command, answers CORS preflight and two commands that need no client id
 * itself, and otherwise checks the Client-Id header against a single weakly held
 * RemoteCommandListener before turning JSON payloads into listener callbacks. Commands bound for
 * the receiver travel the other way through a static queue: addCommand fills it, and each longPoll
 * request drains one entry. After each long poll a 15-second timer is armed; the receiver's next
 * verified request cancels it, and otherwise the listener gets receiverMissedCall.
 */
package com.connectsdk.service;

import android.text.TextUtils;
import android.util.Log;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContentServer;
import unnamed.StreamServer;

/**
 * http servlet to handle connections from the web receiver.
 * */

public class WebReceiverIOServlet extends HttpServlet {
    /**
     * Path under which these requests arrive; getServerPlusPrefix appends it to the stream server
     * URL to give the receiver its base address.
     */
    public static final String PATH_PREFIX = "/web-receiver-io/";

    /**
     * Left empty because service() is overridden without calling the superclass, so requests never
     * reach doGet, doHead or doPost.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    {
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp)
    {
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    {
    }

    /**
     * Callbacks through which the servlet hands receiver events to the app, plus the checks it
     * makes before acting: verifyClientID gates every command except log and debug.js,
     * awaitingCommand gates a long poll, and isConnected decides whether the missed-call timer is
     * armed.
     */
    public interface RemoteCommandListener {
        void onStateEvent(MediaControl.PlayStateStatus state);

        void onPositionEvent(long position, long duration);
        void onVolumeEvent(double volume);
        void onErrorEvent(int code, String type, String message);
        void onMediaInfoUpdated(MediaInfo info);
        void onMediaLoaded();
        void onDisconnected();
        void onAutoPlayFailed(int code, String message);
        void onFullscreenFailed(int code, String message);
        void onSubtitleLoadFailed(int code, String message);
        void onDeviceInfo(String deviceInfo);

        boolean verifyClientID(String id);

        void receiverMissedCall();

        boolean isConnected();

        boolean awaitingCommand(String id);
    }

    /**
     * Held weakly so the servlet does not keep the listener alive; once it is collected,
     * getListener returns null and requests get 503.
     */
    private static WeakReference<RemoteCommandListener> listenerRef;

    /**
     * Plain concatenation, so the prefix's leading slash supplies the separator after the server
     * URL.
     */
    public static String getServerPlusPrefix() {
        return StreamServer.awaitServerUrl() + PATH_PREFIX;
    }
    /**
     * Selects the logger mode written into debug.js; NONE switches receiver logging off.
     */
    private static DebugMode debugMode = DebugMode.NONE;
    /**
     * When null or empty, debug.js falls back to the host locale string as the version key.
     */
    private static String videoJSVersion = null;
    public static final String CLIENT_ID_HEADER = "Client-Id";
    /**
     * Lower-cased list "client-id, content-type" sent as Access-Control-Allow-Headers, so the
     * receiver's cross-origin requests may carry the Client-Id header.
     */
    public static final String ALLOW_HEADERS = (CLIENT_ID_HEADER+", "+"Content-Type").toLowerCase();

    public static void setVideoJSVersion(String version) {
        videoJSVersion = version;
    }

    /**
     * Drops commands left from an earlier session so a newly connected receiver does not get them.
     */
    public static void clearCommandsForFreshConnect() {
        commands.clear();
    }

    /**
     * Unbounded FIFO shared by all servlet instances; producers call addCommand and each long poll
     * removes at most one entry.
     */
    private static BlockingQueue<WebReceiverCommand> commands = new LinkedBlockingQueue<>();

    /**
     * Skips a command equal to one still waiting, so repeating the same command with the same
     * parameters sends it once: two commands "x" with a=1 collapse into one, while a=1 and a=2
     * both stay queued.
     */
    public static void addCommand(WebReceiverCommand cmd) {
        if (!commands.contains(cmd)) {
            commands.add(cmd);
        }
    }

    public static void setDebbugingReceiver(DebugMode mode) {
        debugMode = mode;
    }

    public enum DebugMode {
        NONE, SCREEN, REMOTE
    }

    /**
     * One message to the receiver: a JSON object whose "cmd" field holds the command name and
     * whose other fields come from chained addParam calls.
     */
    public static class WebReceiverCommand {
        public WebReceiverCommand(String command) {
            this.command = command;
            json.addProperty("cmd", command);
        }

        private String command;

        /**
         * Still mutable after queueing; it is serialized only when a long poll takes the command,
         * so later addParam calls change what the receiver gets and what equals compares.
         */
        private JsonObject json = new JsonObject();

        /**
         * Each overload stores the value under name, replacing any earlier value with that name,
         * and returns this for chaining.
         */
        public WebReceiverCommand addParam(String name, float value) {
            json.addProperty(name, value);
            return this;
        }

        public WebReceiverCommand addParam(String name, double value) {
            json.addProperty(name, value);
            return this;
        }

        public WebReceiverCommand addParam(String name, long value) {
            json.addProperty(name, value);
            return this;
        }

        public WebReceiverCommand addParam(String name, String value) {
            json.addProperty(name, value);
            return this;
        }

        public WebReceiverCommand addParam(String name, boolean value) {
            json.addProperty(name, value);
            return this;
        }

        public WebReceiverCommand addParam(String name, JsonArray value) {
            json.add(name, value);
            return this;
        }

        public WebReceiverCommand addParam(String name, JsonObject value) {
            json.add(name, value);
            return this;
        }

        public String getCommand() {
            return command;
        }

        /**
         * Serializes anew on every call, so equals and hashCode compare the current JSON text
         * rather than object identity.
         */
        public String getJson() {
            return new Gson().toJson(json);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WebReceiverCommand)) return false;

            WebReceiverCommand that = (WebReceiverCommand) o;

            // Requires the same command name and identical serialized JSON; because the name is
            // also stored under "cmd", the name check only rejects mismatches early.
            if (!getCommand().equals(that.getCommand())) return false;
            return getJson() != null ? getJson().equals(that.getJson()) : that.getJson() == null;
        }

        @Override
        public int hashCode() {
            // Built from the same two values equals uses, so equal commands hash alike.
            int result = getCommand().hashCode();
            result = 31 * result + (getJson() != null ? getJson().hashCode() : 0);
            return result;
        }
    }

    /**
     * Sets the status before closing the stream, which commits the response, so callers must write
     * any body first.
     */
    private void closeResponse(HttpServletResponse resp, int code) throws IOException {
        resp.setStatus(code);
        resp.getOutputStream().close();
    }

    /**
     * Order matters: the body is read, then no-cache, CORS and allowed-headers headers are set for
     * every response, HEAD and OPTIONS are answered, then log and debug.js, and only then the
     * listener and client id checks. Any exception, including bad JSON from a process method,
     * lands in the final catch, which only logs it and sets no status.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) {
        try {
            String pathInfo = req.getPathInfo();
            // Keeps the segment after the last slash, so a path ending in "/state" yields "state";
            // a null path info throws and is caught below.
            int indexOfSlash = pathInfo.lastIndexOf("/");
            String cmd = pathInfo.substring(indexOfSlash + 1);
            BufferedReader br = new BufferedReader(new InputStreamReader(req.getInputStream()));
            String data = null;
            StringBuffer jb = new StringBuffer();
            // Lines are rejoined with CRLF, so the payload ends in a line break; JSON parsing
            // ignores it, but deviceInfo passes it on unchanged.
            while ((data = br.readLine()) != null) {
                jb.append(data);
                jb.append("\r\n");
            }
            String payload = jb.toString();
            ContentServer.setCorsHeaders(resp);
            resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
            resp.setHeader("Expires", "-1");
            resp.setHeader("Pragma", "no-cache");
            resp.setHeader("Access-Control-Allow-Headers", ALLOW_HEADERS);
            String requestMethod = req.getMethod();
            // HEAD and OPTIONS get 200 with only the headers above, before any command or client
            // id is looked at.
            if ("HEAD".equals(requestMethod) || "OPTIONS".equals(requestMethod)) {
                closeResponse(resp, HttpServletResponse.SC_OK);
                return;
            }
            switch (cmd) {
                // These two commands are served without a listener or a client id check.
                case "log":
                    processLog(cmd, payload);
                    return;
                case "debug.js":
                {
                    // Example: debugMode SCREEN with version "6" gives "vjsVersion=6;function
                    // ibDebug() { window.logger.logType = 'screen';}"; any version other than "5"
                    // or "6" adds no prefix.
                    String vjsVersion = videoJSVersion;
                    if (TextUtils.isEmpty(vjsVersion)) {
                        vjsVersion = AppSupport.getHost().getLocale();
                    }
                    String debugString = "function ibDebug() { window.logger.logType = 'off';}";
                    if (debugMode != DebugMode.NONE) {
                        debugString = "function ibDebug() { window.logger.logType = '" + (debugMode == DebugMode.SCREEN ? "screen" : "remote") + "';}";
                        Log.w(TAG, "Sending debug");
                    }
                    if (!TextUtils.isEmpty(vjsVersion)) {
                        switch (vjsVersion) {
                            case "5":
                                debugString = "vjsVersion=5;" + debugString;
                                break;
                            case "6":
                                debugString = "vjsVersion=6;" + debugString;
                                break;
                            default:
                                //do nothing
                        }
                    }
                    resp.getOutputStream().write(debugString.getBytes("UTF-8"));
                    closeResponse(resp, HttpServletResponse.SC_OK);
                }
                return;
            }
            // Every remaining command needs a live listener, else 503, and a Client-Id it accepts,
            // else 409.
            RemoteCommandListener listener = getListener();
            if (listener != null) {
                String clientIDHeader = req.getHeader(CLIENT_ID_HEADER);
                boolean verifyClientID = listener.verifyClientID(clientIDHeader);
                if (!verifyClientID) {
                    Log.w(TAG, "Got wrong client id from " + req.getRemoteHost());
                    closeResponse(resp, HttpServletResponse.SC_CONFLICT);
                    return;
                }
                // Any verified request shows the receiver is still polling, so the missed-call
                // timer armed after the previous long poll is cancelled here.
                cancelTimeoutTimer();
                int processCode = 1;
                // Maps the command name to a handler code; unlisted names become -1, which is
                // logged and reported but still answered with 200.
                switch (cmd) {
                    case "longPoll":
                        processCode = 0;
                        break;
                    case "state":
                        processCode = 2;
                        break;
                    case "media":
                        processCode = 3;
                        break;
                    case "error":
                        processCode = 4;
                        break;
                    case "volume":
                        processCode = 5;
                        break;
                    case "disconnect":
                        processCode = 6;
                        break;
                    case "deviceInfo":
                        processCode = 7;
                        break;
                    case "position":
                        processCode = 1;
                        break;
                    default:
                        processCode = -1;
                        break;
                }
                switch (processCode) {
                    case 0:
                        // Returns without closeResponse because processLongPoll writes and closes
                        // the response itself.
                        processLongPoll(resp, listener, clientIDHeader);
                        return;
                    case 1:
                        processPosition(cmd, payload, listener);
                        break;
                    case 2:
                        processState(cmd, payload, listener);
                        break;
                    case 3:
                        processMediaInfo(cmd, payload, listener);
                        break;
                    case 4:
                        processError(cmd, payload, listener);
                        break;
                    case 5:
                        processVolume(cmd, payload, listener);
                        break;
                    case 6:
                        processDisconnect(cmd, payload, listener);
                        break;
                    case 7:
                        processDeviceInfo(cmd, payload, listener);
                        break;
                    default:
                        Log.w(TAG, "Got unknown command " + payload);
                        AppSupport.logException(new Exception("Unknown command " + payload));
                }
                closeResponse(resp, HttpServletResponse.SC_OK);
            }
            else {
                Log.w(TAG, "No listener");
                closeResponse(resp, HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            }
        } catch (Throwable th) {
            Log.w(TAG, th);
            AppSupport.logException(th);
        }
    }

    /**
     * Holds the request open until a command is queued; a poll refused by awaitingCommand gets
     * 409. While the queue stays empty, a space is written and flushed every 30 seconds to keep
     * the connection open, so the receiver must tolerate leading whitespace. If writing the
     * command fails, it is queued again and the error propagates. Either way the finally block
     * arms a 15-second timer when the listener still reports connected, so a receiver that does
     * not make a verified request in time triggers receiverMissedCall.
     */
    private void processLongPoll(HttpServletResponse resp, RemoteCommandListener listener, String clientIDHeader) throws IOException, InterruptedException {
        boolean canPoll = listener.awaitingCommand(clientIDHeader);
        if (canPoll) {
            cancelTimeoutTimer();
            OutputStream os = resp.getOutputStream();
            WebReceiverCommand webReceiverCommand = null;
            try {
                while ((webReceiverCommand = commands.poll(30, TimeUnit.SECONDS)) == null) {
                    //make sure connection stays up
                    os.write(" ".getBytes("UTF-8"));
                    os.flush();
                }
                String command = webReceiverCommand.getJson();
                if (PermissionUtils.isDebugEnabled()) {
                    Log.w(TAG, "command: " + command);
                    for (WebReceiverCommand wrc : commands) {
                        Log.w(TAG, "command waiting: " + wrc.json);
                    }
                }
                try {
                    os.write(command.getBytes("UTF-8"));
                    os.flush();
                } catch (IOException e) {
                    // Goes back at the tail, after any commands queued meanwhile; addCommand skips
                    // it if an equal one is already waiting.
                    addCommand(webReceiverCommand);
                    throw e;
                }
                os.close();
            } finally {
                // Holds the same lock as cancelTimeoutTimer, so another request cannot cancel
                // between the old timer's removal and the new one's creation.
                synchronized (this) {
                    cancelTimeoutTimer();
                    if (listener.isConnected()) {
                        // A new Timer each time, because a cancelled Timer cannot schedule further
                        // tasks.
                        timer = new Timer("webio");
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                listener.receiverMissedCall();
                            }
                        }, 15000);
                    }
                }
            }
        }
        else {
            closeResponse(resp, HttpServletResponse.SC_CONFLICT);
        }
    }

    /**
     * Does nothing when no timer is armed; otherwise stops the timer's thread and clears the field
     * so the next long poll creates a fresh one.
     */
    private synchronized void cancelTimeoutTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void processDisconnect(String cmd, String payload, RemoteCommandListener listener) {
        listener.onDisconnected();
    }

    /**
     * A payload without "volume" reports 1.0; a body that is not a JSON object throws to the catch
     * in service().
     */
    private void processVolume(String cmd, String payload, RemoteCommandListener listener) throws JSONException {
        JSONObject jsonObject = getJsonObject(cmd, payload);
        double volume = jsonObject.optDouble("volume", 1.0);
        listener.onVolumeEvent(volume);
    }

    private static synchronized RemoteCommandListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    /**
     * Clears only when the given listener is the current one, so removing an old listener after a
     * new one was set leaves the new one in place.
     */
    public static synchronized void removeListener(RemoteCommandListener listener) {
        if (listenerRef != null && listenerRef.get() == listener) {
            listenerRef.clear();
            listenerRef = null;
        }
    }

    /**
     * Replaces any earlier listener; one is held at a time.
     */
    public static synchronized void setListener(RemoteCommandListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Dispatch depends on "type". The autoplay, fullscreen and subtitle cases read code and
     * message again with defaults 0 and empty string, while the playback and image cases use code
     * with fallback -17905 when none is sent. Polling, commandProcess and sending errors are only
     * logged.
     */
    private void processError(String cmd, String payload, RemoteCommandListener listener) throws JSONException {
        Log.w(TAG, "Got error " + payload);
        JSONObject jsonObject = getJsonObject(cmd, payload);
        String type = jsonObject.optString("type", "");
        int code = jsonObject.optInt("code", -17905);
        String message = jsonObject.optString("message");
        switch (type) {
            case "videoAutoplay":
                listener.onAutoPlayFailed(jsonObject.optInt("code"), jsonObject.optString("message"));
                break;
            case "fullscreen":
                listener.onFullscreenFailed(jsonObject.optInt("code"), jsonObject.optString("message"));
                break;
            case "subtitleLoad":
                listener.onSubtitleLoadFailed(jsonObject.optInt("code"), jsonObject.optString("message"));
                break;
            case "audioPlayback":
            case "videoPlayback":
            case "image":
                listener.onErrorEvent(code, type, message);
                break;
            case "polling":
            case "commandProcess":
            case "sending":
                Log.w(TAG, "Got error " + message + " with code " + code);
                break;
            default:
                Log.w(TAG, "Unknown error type " + type);
        }
    }

    private void processPosition(String cmd, String payload, RemoteCommandListener listener) throws JSONException {
        JSONObject jsonObject = getJsonObject(cmd, payload);
        // -1 stands for a missing position or duration.
        long position = jsonObject.optLong("position", -1);
        long duration = jsonObject.optLong("duration", -1);
        listener.onPositionEvent(position, duration);
    }

    private void processDeviceInfo(String cmd, String payload, RemoteCommandListener listener) {
        // Hands over the raw body unparsed, including the CRLF added when it was read.
        listener.onDeviceInfo(payload);
    }

    /**
     * "loaded" returns with no callback; "playing" calls onMediaLoaded before reporting Playing;
     * "idle" becomes Finished; "error" raises onErrorEvent and then still reports Unknown. A
     * missing or unrecognised state is logged and also reported as Unknown.
     */
    private void processState(String cmd, String payload, RemoteCommandListener listener) throws JSONException {
        JSONObject jsonObject = getJsonObject(cmd, payload);
        String state = jsonObject.optString("state");
        MediaControl.PlayStateStatus statusLower = MediaControl.PlayStateStatus.Unknown;
        int processCode = -1;
        switch (state) {
            case "buffering":
                processCode = 3;
                break;
            case "paused":
                processCode = 4;
                break;
            case "idle":
                processCode = 5;
                break;
            case "playing":
                processCode = 2;
                break;
            case "error":
                processCode = 0;
                break;
            case "loaded":
                processCode = 1;
                break;
        }
        switch (processCode) {
            case 0:
                listener.onErrorEvent(-9526, "StateError", "");
                break;
            case 1:
                return;
            case 2:
                statusLower = MediaControl.PlayStateStatus.Playing;
                listener.onMediaLoaded();
                break;
            case 3:
                statusLower = MediaControl.PlayStateStatus.Buffering;
                break;
            case 4:
                statusLower = MediaControl.PlayStateStatus.Paused;
                break;
            case 5:
                statusLower = MediaControl.PlayStateStatus.Finished;
                break;
            default:
                Log.w(TAG, "Unknown state " + payload);
                AppSupport.logException(new Exception("Got state unknown " + payload));
        }
        listener.onStateEvent(statusLower);
    }

    private void processMediaInfo(String cmd, String payload, RemoteCommandListener listener) throws JSONException {
        JSONObject jsonObject = getJsonObject(cmd, payload);
        // url, mimeType and type are required: getString throws when they are absent, so no update
        // is sent. A url equal to the text "null" is skipped without any callback.
        String url = jsonObject.getString("url");
        if ("null".equals(url)) {
            return;
        }
        String poster = jsonObject.optString("poster");
        String mimeType = jsonObject.getString("mimeType");
        String typeString = jsonObject.getString("type");
        MediaInfo.MediaType type = MediaInfo.MediaType.getTypeFromString(typeString);
        String title = jsonObject.optString("title");
        MediaInfo mediaInfo = new MediaInfo(url, mimeType, type, title, null);
        // A non-empty poster becomes the media info's only image.
        if (!TextUtils.isEmpty(poster)) {
            ArrayList<ImageInfo> ai = new ArrayList<>();
            ai.add(new ImageInfo(poster));
            mediaInfo.setImages(ai);
        }
        listener.onMediaInfoUpdated(mediaInfo);
    }

    /**
     * cmd is not used; an empty or non-object payload throws JSONException.
     */
    private JSONObject getJsonObject(String cmd, String payload) throws JSONException {
        JSONObject jsonObject = new JSONObject(payload);
        return jsonObject;
    }

    /**
     * Copies the receiver's own log lines to the Android log; a missing level shows as 0.
     */
    private void processLog(String cmd, String payload) throws JSONException {
        JSONObject jsonObject = getJsonObject(cmd, payload);
        int level = jsonObject.optInt("level");
        String message = jsonObject.optString("message");
        Log.w(TAG, "RECEIVER_LOG: " + level + ":" + message);
    }

    private static final String TAG = WebReceiverIOServlet.class.getSimpleName();

    /**
     * Missed-call timer for this servlet instance, guarded by the instance lock in
     * cancelTimeoutTimer and processLongPoll; null while none is armed.
     */
    private Timer timer;
}
