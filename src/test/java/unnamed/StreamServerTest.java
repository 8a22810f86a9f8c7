package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the local media server with its proxy, HLS-to-TS and file servlets against a small origin
 * server; everything stays on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamServerTest {
    private static final AtomicInteger liveFetches = new AtomicInteger();

    /** The origin: a master playlist, a VOD and a live media playlist, and TS segments. */
    public static class Origin extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String path = req.getPathInfo();
            String body;
            if (path.equals("/master.m3u8")) {
                body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=100000,RESOLUTION=320x180,CODECS=\"avc1.4d401f,mp4a.40.2\"\nlow.m3u8\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=1280x720\nhi/high.m3u8\n";
            } else if (path.equals("/hi/high.m3u8")) {
                body = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2,\nseg0.ts\n#EXTINF:2,\n/hi/seg1.ts\n"
                        + "#EXTINF:2,\nseg2.ts\n#EXT-X-ENDLIST\n";
            } else if (path.equals("/live.m3u8")) {
                // Each fetch slides the window by one segment; the third one ends the stream.
                int n = liveFetches.incrementAndGet();
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + n + "\n");
                for (int i = n; i < n + 4; i++) {
                    sb.append("#EXTINF:1,\nlive").append(i).append(".ts\n");
                }
                if (n >= 3) {
                    sb.append("#EXT-X-ENDLIST\n");
                }
                body = sb.toString();
            } else if (path.endsWith(".ts")) {
                resp.setContentType("video/mp2t");
                resp.getOutputStream().write(("[" + path + "]").getBytes("UTF-8"));
                return;
            } else {
                resp.sendError(404);
                return;
            }
            resp.setContentType("application/vnd.apple.mpegurl");
            resp.getOutputStream().write(body.getBytes("UTF-8"));
        }
    }

    /** The proxy servlet with loopback addresses, so no network address is needed. */
    public static class LoopbackProxy extends ProxyServlet {
        static String proxyUrl(String url, Map<String, String> batch) {
            return UrlRewriter.buildUrl(url, StreamServer.getLocalUrl() + "/proxy/", true, false, batch);
        }

        @Override
        public String buildUrl(String url, boolean rewritePlaylist, Map<String, String> batch) {
            return proxyUrl(url, batch);
        }

        @Override
        protected void recordContentLength(String url, long contentLength) {
        }

        @Override
        protected String getOrigin() {
            return null;
        }

        @Override
        protected boolean shouldBypassProxy() {
            return true;
        }

        @Override
        protected String getUserAgent() {
            return "test";
        }

        @Override
        protected String getReferer() {
            return null;
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static HttpURLConnection open(String url, String userAgent) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setRequestProperty("User-Agent", userAgent);
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    private static String get(String url, String userAgent) throws IOException {
        HttpURLConnection c = open(url, userAgent);
        assertEquals(url, 200, c.getResponseCode());
        return read(c);
    }

    @Test
    public void servesProxiedPlaylistsHlsAsTsAndFiles() throws Exception {
        Server origin = new Server(new InetSocketAddress("127.0.0.1", freePort()));
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/");
        ctx.addServlet(new ServletHolder(new Origin()), "/*");
        origin.setHandler(ctx);
        origin.start();
        try {
            String base = "http://127.0.0.1:" + origin.getConnectors()[0].getPort();

            Map<String, ServletHolder> servlets = new HashMap<>();
            servlets.put("/proxy/*", new ServletHolder(new LoopbackProxy()));
            servlets.put("/m3u8tots/*", new ServletHolder(new HlsServlet()));
            servlets.put("/file/*", new ServletHolder(new MediaServlet()));
            StreamServer.setStartPort(freePort());
            StreamServer.startServer(servlets, new HashMap<String, FilterHolder>());
            for (int i = 0; i < 200; i++) {
                try {
                    new Socket("127.0.0.1", StreamServer.getPort()).close();
                    break;
                } catch (IOException e) {
                    Thread.sleep(50);
                }
            }

            // The proxy rewrites the playlist's entries to proxy addresses that keep the names.
            String master = LoopbackProxy.proxyUrl(base + "/master.m3u8", null);
            assertTrue(master.endsWith("/master.m3u8"));
            String rewritten = get(master, "test");
            HlsMasterPlaylist parsed = (HlsMasterPlaylist) HlsPlaylistParser.parse(rewritten);
            assertEquals(2, parsed.variants.size());
            assertEquals(1280, parsed.variants.get(1).format.width);
            assertEquals(720, parsed.variants.get(1).format.height);
            String lowUrl = parsed.variants.get(0).url.toString();
            assertTrue(lowUrl, lowUrl.startsWith(StreamServer.getLocalUrl() + "/proxy/") && lowUrl.endsWith("/low.m3u8"));
            assertEquals(base + "/low.m3u8", UrlCache.getUrl(Uri.parse(lowUrl).getPathSegments().get(1)));

            HlsPlaylistParser.HlsAnalysis vod = HlsPlaylistParser.analyze(master);
            assertFalse(vod.live);
            assertFalse(vod.liveStreamInfinityStart);

            // The TS servlet joins the segments of the highest variant; the download agent gets no
            // keep-alive bytes after them.
            String tsBase = UrlRewriter.buildUrl(master, StreamServer.getLocalUrl() + "/m3u8tots/", false, false, null);
            assertEquals("[/hi/seg0.ts][/hi/seg1.ts][/hi/seg2.ts]", get(tsBase + "stream.ts", "wvc_download_UA"));

            String live = LoopbackProxy.proxyUrl(base + "/live.m3u8", null);
            HlsPlaylistParser.HlsAnalysis liveAnalysis = HlsPlaylistParser.analyze(live);
            assertTrue(liveAnalysis.live);
            assertTrue(liveAnalysis.liveStreamInfinityStart);
            liveFetches.set(0);
            String liveTs = UrlRewriter.buildUrl(live, StreamServer.getLocalUrl() + "/m3u8tots/", false, false, null) + "stream.ts?l=true";
            // Starts three segments from the live edge, then adds each new segment until the end tag.
            assertEquals("[/live2.ts][/live3.ts][/live4.ts][/live5.ts][/live6.ts]", get(liveTs, "wvc_download_UA"));

            // A local file, whole and by range.
            File file = File.createTempFile("clip", ".mp4");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("0123456789".getBytes("UTF-8"));
            }
            String fileUrl = UrlRewriter.buildUrl(file.getAbsolutePath(), StreamServer.getLocalUrl() + "/file/", false, false, null) + "video.mp4";
            assertEquals("0123456789", get(fileUrl, "test"));
            HttpURLConnection ranged = open(fileUrl, "test");
            ranged.setRequestProperty("Range", "bytes=2-5");
            assertEquals(206, ranged.getResponseCode());
            assertEquals("bytes 2-5/10", ranged.getHeaderField("Content-Range"));
            assertEquals("2345", read(ranged));
        } finally {
            origin.stop();
        }
    }
}
