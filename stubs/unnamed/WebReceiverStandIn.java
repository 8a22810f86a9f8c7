// Stand-in for the web receiver, the page a TV's web browser opens (a device, not part of this program): it long-polls the app's
// WebReceiverIOServlet (/web-receiver-io/longPoll with its Client-Id header) like that page would, takes each command and answers
// with its state and position: loadMedia and play report playing, pause paused, stop idle, getMedia the current state; disconnect ends it.
package unnamed;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebReceiverStandIn implements Runnable {
    private final String base;
    private final String clientId = UUID.randomUUID().toString();
    /** The commands received, as JSON, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    private String state = "idle";

    /** serverUrl: the app's local server, e.g. http://127.0.0.1:31643 */
    public WebReceiverStandIn(String serverUrl) {
        base = serverUrl + "/web-receiver-io/";
    }

    public WebReceiverStandIn start() {
        Thread thread = new Thread(this, "WebReceiverStandIn");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            try {
                String body = request("longPoll", null).trim();
                if (body.isEmpty()) {
                    Thread.sleep(200); // no listener yet (503) or not this client (409)
                    continue;
                }
                commands.add(body);
                JSONObject command = new JSONObject(body);
                switch (command.optString("cmd")) {
                    case "loadMedia":
                    case "play":
                        report("playing", command.optLong("position", 0));
                        break;
                    case "pause":
                        report("paused", 0);
                        break;
                    case "stop":
                        report("idle", 0);
                        break;
                    case "getMedia":
                        request("state", new JSONObject().put("state", state).toString());
                        break;
                    case "disconnect":
                        running = false;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void report(String newState, long position) throws Exception {
        state = newState;
        request("state", new JSONObject().put("state", state).toString());
        request("position", new JSONObject().put("position", position).put("duration", 60).toString());
    }

    /** POSTs the payload (or nothing) to the command's address and returns the answer's body; an error status gives "". */
    private String request(String command, String payload) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + command).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Client-Id", clientId);
        connection.setDoOutput(true);
        try {
            try (OutputStream out = connection.getOutputStream()) {
                if (payload != null) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != 200) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
