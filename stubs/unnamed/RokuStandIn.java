// Stand-in for a Roku player (a device, not rebuilt) with the app's channel installed, on 127.0.0.1: it answers Roku's External
// Control Protocol (device description, active app, app list, launch, keypress, input commands) and, like the channel would, keeps
// its play state and posts its events to the callback address the app sends (channel ready on launch, device info on
// deviceConnect, the state on play, state, stop and the play/pause key, position and duration on positionGet and positionSet).
// Its ECP port is a free one handed to the app through the system property connectsdk.roku.port; started by the start command it
// also answers the SSDP search for "roku:ecp" (LOCATION: its ECP address) on a free UDP port handed to discovery through
// connectsdk.ssdp.port, so a test run and a start session on one machine never meet.
// The Fwd and Rev keys move the position ten seconds on or back, and it posts the new position.
// As its screen, it fetches the start of each video it is told to play and prints a line: "tv NAME plays URL (HTTP code type)", and
// likewise fetches each subtitle file it is told to show: "tv NAME shows subtitles URL (HTTP code type)".
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One runs for the whole process: discovery and the controller are process-wide, so the Roku they
 * know keeps its port.
 */
public final class RokuStandIn {
    private static RokuStandIn instance;
    private static DatagramSocket ssdp;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private volatile boolean channelRunning;
    /** The channel's play state, position and duration (seconds; it decodes nothing, so every video lasts ten minutes, and the position moves with real time while it plays), and where it posts its events. */
    private volatile String state = "idle", callback;
    private volatile long position, duration = 600, since;

    public static synchronized RokuStandIn get() throws IOException {
        if (instance == null) instance = new RokuStandIn();
        return instance;
    }

    /** As get, and answers the SSDP search for "roku:ecp" on a free UDP port of 127.0.0.1 set as "connectsdk.ssdp.port". */
    public static synchronized RokuStandIn start() throws IOException {
        if (ssdp == null) {
            ssdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            System.setProperty("connectsdk.ssdp.port", String.valueOf(ssdp.getLocalPort()));
            Thread answers = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    while (true) {
                        DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                        ssdp.receive(search);
                        if (!new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8).contains("\r\nST: roku:ecp\r\n")) continue;
                        byte[] answer = ("HTTP/1.1 200 OK\r\nST: roku:ecp\r\nUSN: uuid:roku:ecp:STANDIN0001\r\nLOCATION: http://127.0.0.1:"
                                + get().port() + "/\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                        ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }, "roku-stand-in-ssdp");
            answers.setDaemon(true);
            answers.start();
        }
        return get();
    }

    private RokuStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("connectsdk.roku.port", String.valueOf(server.getAddress().getPort()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        requests.add(ex.getRequestMethod() + " " + uri);
        String path = uri.getPath(), body = "";
        if (path.equals("/")) {
            body = "<root><device><deviceType>urn:roku-com:device:player:1-0</deviceType><friendlyName>Test Roku</friendlyName>"
                    + "<manufacturer>Roku</manufacturer><modelName>Roku Ultra</modelName><modelNumber>4800X</modelNumber></device></root>";
        } else if (path.equals("/query/active-app")) {
            body = channelRunning ? "<active-app><app id=\"259656\">Channel</app></active-app>" : "<active-app><app>Roku</app></active-app>";
        } else if (path.equals("/query/apps")) {
            body = "<apps><app id=\"259656\">Channel</app></apps>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String cmd = path.equals("/input") ? String.valueOf(param(query, "cmd")) : path;
        if (param(query, "callback") != null) callback = param(query, "callback");
        if (callback == null) return;
        switch (cmd) {
            case "/keypress/Play":
                setState("playing".equals(state) ? "paused" : "playing");
                break;
            case "subtitlesSet":
                show("Test Roku", "shows subtitles", param(query, "url"), null);
                break;
            case "play":
                show("Test Roku", "plays", param(query, "url"), null);
                setState("playing");
                position = Long.parseLong(param(query, "pos"));
                break;
            case "stop":
                setState("idle");
                break;
            case "state":
                setState(state);
                break;
            case "deviceConnect":
                post(callback + "/deviceInfo", "{\"subtitlesstyle\":true}");
                break;
            case "/keypress/Fwd":
            case "/keypress/Rev":
            case "positionSet": {
                long to = cmd.equals("positionSet") ? Long.parseLong(param(query, "position"))
                        : Math.max(0, Math.min(duration, position() + (cmd.endsWith("Fwd") ? 10 : -10))); // the remote's keys move it ten seconds
                since = System.currentTimeMillis();
                position = to;
            }
                // falls through: the channel reports the new position
            case "positionGet":
                post(callback + "/position", "{\"position\":" + position() + ",\"duration\":" + duration + "}");
                break;
            default:
                if (!path.startsWith("/launch/")) break;
                channelRunning = true;
                post(callback + "/channelState", "{\"state\":\"ready\"}");
        }
    }

    /** Where it plays: the position moves with real time while it plays. */
    private long position() {
        return "playing".equals(state) ? Math.min(duration, position + (System.currentTimeMillis() - since) / 1000) : position;
    }

    private void setState(String newState) {
        position = position();
        since = System.currentTimeMillis();
        state = newState;
        post(callback + "/state", "{\"state\":\"" + state + "\"}");
    }

    /** The TV's screen: it fetches the start of the video (the subtitle file whole, whose text goes to text unless null) it is told to show and prints what it got. */
    static void show(String tv, String shows, String address, java.util.function.Consumer<String> text) {
        new Thread(() -> {
            String got;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                if (shows.equals("plays")) c.setRequestProperty("Range", "bytes=0-1023"); // subtitles are fetched whole
                got = "HTTP " + c.getResponseCode() + " " + c.getContentType();
                if (text != null) text.accept(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                c.disconnect();
            } catch (IOException e) {
                got = "can't fetch it: " + e;
            }
            System.out.println("tv " + tv + " " + shows + " " + address + " (" + got + ")");
        }).start();
    }

    public static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void post(String address, String json) {
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                c.setDoOutput(true);
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
                c.getResponseCode();
                c.disconnect();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).start();
    }
}
