// Stand-in for Dailymotion's player metadata service, an outside server that runs and tests must not reach:
// a server on 127.0.0.1 that lists and serves the videos of a local folder in that service's format, and the
// setting that points DailymotionFetcher at it.
package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public final class DailymotionStandIn {
    private static HttpServer server;

    private DailymotionStandIn() {
    }

    private static String type(String name) {
        return name.endsWith(".m3u8") ? "application/x-mpegURL" : URLConnection.guessContentTypeFromName(name);
    }

    /**
     * Starts once on a free port and sets "dailymotion.metadata.url" (DailymotionFetcher) to it. It serves
     * the folder named by "dailymotion.dir" (default "dailymotion" in java.io.tmpdir), one folder per video
     * id holding a file per quality (x7abc/720.mp4). The metadata of an id (/player/metadata/video/ID) gives
     * its "qualities", each quality's file with its type and address; /video/ID/FILE gives the file. An
     * unknown id or file is not found.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            File dir = new File(System.getProperty("dailymotion.dir", new File(System.getProperty("java.io.tmpdir"), "dailymotion").getPath()));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                byte[] body = null;
                String type = "application/json";
                File[] files = path.startsWith("/player/metadata/video/") ? new File(dir, path.substring(23)).listFiles(File::isFile) : null;
                if (files != null && files.length > 0) {
                    StringBuilder json = new StringBuilder("{\"qualities\":{");
                    for (File file : files) {
                        String name = file.getName();
                        json.append(json.charAt(json.length() - 1) == '{' ? "" : ",").append('"').append(name.replaceFirst("\\.[^.]*$", ""))
                                .append("\":[{\"type\":\"").append(type(name)).append("\",\"url\":\"").append(base).append("/video/")
                                .append(path.substring(23)).append('/').append(name).append("\"}]");
                    }
                    body = json.append("}}").toString().getBytes("UTF-8");
                } else if (path.startsWith("/video/") && new File(dir, path.substring(7)).isFile()) {
                    body = Files.readAllBytes(new File(dir, path.substring(7)).toPath());
                    type = type(path);
                }
                if (body != null) ex.getResponseHeaders().add("Content-Type", type);
                boolean head = "HEAD".equals(ex.getRequestMethod());
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null || head ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    if (body != null && !head) out.write(body);
                }
            });
            server.start();
            System.setProperty("dailymotion.metadata.url", base + "/player/metadata/video/");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
