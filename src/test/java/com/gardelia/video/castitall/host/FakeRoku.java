package com.gardelia.video.castitall.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Roku on 127.0.0.1 as the tests need it (and the origin of /video.mp4): answers ECP (device description, active app, app list,
 * launch, keypress) with the app's channel installed, and, like the channel would, posts its events
 * to the callback address the app sends (channel ready on launch, device info on deviceConnect,
 * playing on play). The ECP port is handed to the app through connectsdk.roku.port. One runs for the
 * whole test run: discovery and the controller are process-wide, so the Roku they know keeps its port.
 */
public final class FakeRoku {
    private static FakeRoku instance;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private volatile boolean channelRunning;

    public static synchronized FakeRoku get() throws IOException {
        if (instance == null) instance = new FakeRoku();
        return instance;
    }

    private FakeRoku() throws IOException {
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
        } else if (path.equals("/video.mp4")) {
            body = "the video's bytes";
        } else if (path.equals("/query/apps")) {
            body = "<apps><app id=\"259656\">Channel</app></apps>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String cmd = param(query, "cmd"), callback = param(query, "callback");
        if (callback == null) return;
        if (path.startsWith("/launch/")) channelRunning = true;
        if (path.startsWith("/launch/")) post(callback + "/channelState", "{\"state\":\"ready\"}");
        else if ("deviceConnect".equals(cmd)) post(callback + "/deviceInfo", "{\"subtitlesstyle\":true}");
        else if ("play".equals(cmd)) post(callback + "/state", "{\"state\":\"playing\"}");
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
