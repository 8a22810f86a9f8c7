// Stand-in for the web receiver page that a TV's browser opens (a device, not rebuilt): it long-polls the app's /web-receiver-io/
// servlet on 127.0.0.1 for commands, keeps the play state, position, duration and volume they set, posts them back as the page's
// events, and reports the video's end (state idle) when its position reaches the duration. It decodes nothing: every video lasts
// ten minutes; like the Roku's, its screen is a printed line for each video and subtitle file it loads. The start command starts one before the app; a user reaches it by choosing "Web Receiver" in the device list.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class WebReceiverStandIn implements Runnable {
    public final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    private final java.util.function.IntSupplier port;
    private volatile boolean running = true;
    private final Timer clock = new Timer("web-receiver-stand-in-clock", true);
    public volatile String state = "idle";
    /** Where the video was at {@code since}; it moves on while playing. */
    public volatile long position = 0;
    private volatile long since = System.currentTimeMillis();
    public volatile long duration = 600000;
    public volatile double volume = 0.5;
    /** The text of the subtitle file that it shows, once fetched (a file is fetched once, as a TV's page does). */
    public volatile String subtitles;

    /** The port is read at each request: the app's server may still be looking for a free one. */
    public WebReceiverStandIn(java.util.function.IntSupplier port) {
        this.port = port;
        Thread t = new Thread(this, "web-receiver-stand-in");
        t.setDaemon(true);
        t.start();
        clock.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if ("playing".equals(state) && now() >= duration) finish();
                } catch (Exception ignored) {
                    // the app's server no longer answers
                }
            }
        }, 500, 500);
    }

    public void stop() {
        running = false;
        clock.cancel();
    }

    /** The TV reports the video played to its end. */
    public void finish() throws Exception {
        setState("idle");
    }

    /** The names of the commands received so far. */
    public String names() {
        StringBuilder sb = new StringBuilder();
        for (JSONObject c : commands) sb.append(c.optString("cmd")).append(' ');
        return sb.toString().trim();
    }

    @Override
    public void run() {
        while (running) {
            try {
                String body = post("longPoll", null).trim();
                if (body.isEmpty()) continue;
                JSONObject cmd = new JSONObject(body);
                commands.add(cmd);
                answer(cmd);
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    return;
                }
            }
        }
    }

    private synchronized void setState(String newState) throws Exception { // the state and its report in one step: a report sent late would undo a later state
        position = now();
        since = System.currentTimeMillis();
        state = newState;
        event("state", "state", state);
    }

    private long now() {
        return "playing".equals(state) ? Math.min(duration, position + System.currentTimeMillis() - since) : position;
    }

    private synchronized void answer(JSONObject cmd) throws Exception {
        switch (cmd.getString("cmd")) {
            case "loadMedia":
                RokuStandIn.show("Web Receiver", "plays", cmd.optString("url"), null);
                if (cmd.has("subtitle")) RokuStandIn.show("Web Receiver", "shows subtitles", cmd.getString("subtitle"), text -> subtitles = text);
                // the page reports the video a little way in, as it would once it plays
                position = Math.max(cmd.optLong("position", 0), 30000);
                since = System.currentTimeMillis();
                state = "playing";
                event("state", "state", state);
                break;
            case "subtitlesSet":
                RokuStandIn.show("Web Receiver", "shows subtitles", cmd.getString("url"), text -> subtitles = text);
                break;
            case "play":
                setState("playing");
                break;
            case "pause":
                setState("paused");
                break;
            case "stop":
                setState("idle");
                break;
            case "getMedia":
                event("state", "state", state);
                break;
            case "positionSet":
                position = cmd.getLong("position");
                since = System.currentTimeMillis();
                // falls through: the page reports the new position
            case "positionGet":
                post("position", new JSONObject().put("position", now()).put("duration", duration).toString());
                break;
            case "volumeSet":
                volume = cmd.getDouble("volume");
                // falls through
            case "volumeGet":
                post("volume", new JSONObject().put("volume", volume).toString());
                break;
            default:
        }
    }

    private void event(String name, String key, String value) throws Exception {
        post(name, new JSONObject().put(key, value).toString());
    }

    private String post(String cmd, String payload) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port.getAsInt() + "/web-receiver-io/" + cmd).openConnection();
        c.setRequestProperty("Client-Id", "stand-in-" + ProcessHandle.current().pid()); // per process: the app of another run on this machine keeps its own receiver
        c.setReadTimeout(60000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((payload == null ? "" : payload).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) b.write(buf, 0, n);
            return b.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
