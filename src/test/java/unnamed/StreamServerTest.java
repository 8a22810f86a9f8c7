package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.connectsdk.service.M3U8Servlet;
import com.connectsdk.service.RokuChannelService;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.db.CastDatabase;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The serving side of casting: the app starts its local media server (CastItAllApplication.startServer, the
 * first time casting asks isProxyRunning) and every servlet answers on 127.0.0.1 against a small
 * origin server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamServerTest {
    /**
     * Counts fetches of /live.m3u8; the media sequence and window come from it, so resetting it to
     * 0 makes the next fetch start at sequence 1.
     */
    private static final AtomicInteger liveFetches = new AtomicInteger();
    private static Server origin;
    private static String base;

    /** The origin: playlists, TS segments, a 10-byte clip and a picture. */
    public static class Origin extends HttpServlet {
        /**
         * Dispatches on the servlet path info. The playlist branches only set body and fall
         * through to the shared write at the end; every other branch writes or errors and returns
         * early.
         */
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String path = req.getPathInfo();
            String body;
            if (path.equals("/master.m3u8")) {
                // Two variants: a relative low.m3u8 and hi/high.m3u8 in a subfolder, so the second
                // one's segments resolve under /hi/.
                body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=100000,RESOLUTION=320x180,CODECS=\"avc1.4d401f,mp4a.40.2\"\nlow.m3u8\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=1280x720\nhi/high.m3u8\n";
            } else if (path.equals("/hi/high.m3u8")) {
                // Mixes a relative segment with a root-absolute /hi/seg1.ts; both forms end up as
                // /hi/segN.ts, as the joined-stream check expects.
                body = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2,\nseg0.ts\n#EXTINF:2,\n/hi/seg1.ts\n"
                        + "#EXTINF:2,\nseg2.ts\n#EXT-X-ENDLIST\n";
            } else if (path.equals("/live.m3u8")) {
                // Each fetch slides the window by one segment; the third one ends the stream.
                int n = liveFetches.incrementAndGet();
                // Example: the second fetch gives n=2, so MEDIA-SEQUENCE:2 and segments live2 to
                // live5.
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + n + "\n");
                for (int i = n; i < n + 4; i++) {
                    sb.append("#EXTINF:1,\nlive").append(i).append(".ts\n");
                }
                // From the third fetch on the end tag is added, which is what lets a followed live
                // stream finish.
                if (n >= 3) {
                    sb.append("#EXT-X-ENDLIST\n");
                }
                body = sb.toString();
            } else if (path.endsWith(".ts")) {
                resp.setContentType("video/mp2t");
                // The body is the requested path in brackets, so a joined stream shows which
                // segments were fetched and in what order.
                resp.getOutputStream().write(("[" + path + "]").getBytes("UTF-8"));
                return;
            } else if (path.equals("/clip.mp4")) {
                resp.setContentType("video/mp4");
                // Ten known bytes, so range answers can be checked against exact offsets.
                resp.getOutputStream().write("0123456789".getBytes("UTF-8"));
                return;
            } else if (path.equals("/agent.mp4") && !"stagefright/1.2".equals(req.getHeader("User-Agent"))) {
                resp.sendError(403);
                return;
            } else if (path.equals("/agent.mp4")) {
                resp.getOutputStream().write("agent".getBytes("UTF-8"));
                return;
            } else if (path.equals("/pic.png")) {
                resp.setContentType("image/png");
                // An 8x8 blank bitmap encoded as PNG straight into the response.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, resp.getOutputStream());
                return;
            } else {
                resp.sendError(404);
                return;
            }
            // Only the playlist branches reach this point.
            resp.setContentType("application/vnd.apple.mpegurl");
            resp.getOutputStream().write(body.getBytes("UTF-8"));
        }
    }

    @BeforeClass
    public static void startOrigin() throws Exception {
        int port;
        // Binding port 0 picks a free port; the socket is closed so Jetty can bind the same
        // number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Bound to the loopback address only.
        origin = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/");
        ctx.addServlet(new ServletHolder(new Origin()), "/*");
        origin.setHandler(ctx);
        origin.start();
        base = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopOrigin() throws Exception {
        origin.stop();
    }

    /**
     * Starts the app's server as casting does and waits until it answers: a redirect to an address
     * stored in this process tells it from another process's server on the start port.
     */
    static String startAppServer() throws Exception {
        // Per the class comment, the first call of this starts the server.
        CastItAllApplication.isProxyRunning();
        // Unique per call, so a 302 to exactly this address can only come from a server that reads
        // this process's UrlCache.
        String marker = "http://h.test/" + System.nanoTime();
        UrlCache.putUrl("marker", marker, false);
        // Up to 200 tries 50 ms apart, about ten seconds; if none matches, the loop ends anyway
        // and the later assertions fail instead.
        for (int i = 0; i < 200; i++) {
            try {
                HttpURLConnection c = open(StreamServer.getLocalUrl() + "/m3u8/hls/marker", "test");
                // Any other status, location or an IOException means not ready yet, so it retries.
                if (c.getResponseCode() == 302 && marker.equals(c.getHeaderField("Location"))) break;
            } catch (IOException e) {
                // not listening yet
            }
            Thread.sleep(50);
        }
        return StreamServer.getLocalUrl();
    }

    /** The same server address on 127.0.0.1 (the app gives devices its network address). */
    private static String loop(String url) throws Exception {
        // Keeps the raw path and query so encoded characters pass on unchanged.
        URI uri = new URI(url);
        return StreamServer.getLocalUrl() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private static HttpURLConnection open(String url, String userAgent) throws IOException {
        // NO_PROXY keeps system proxy settings from routing these loopback requests.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        // Redirects are not followed, so 302 answers and their Location can be asserted.
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("User-Agent", userAgent);
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream, which stops the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    private static String get(String url, String userAgent) throws IOException {
        HttpURLConnection c = open(url, userAgent);
        // The URL is the assertion message, so a failure names the address.
        assertEquals(url, 200, c.getResponseCode());
        return read(c);
    }

    /**
     * Returns only the status; the body is never read.
     */
    private static int status(String url, String range) throws IOException {
        HttpURLConnection c = open(url, "test");
        if (range != null) c.setRequestProperty("Range", range);
        return c.getResponseCode();
    }

    /** The UrlCache ids of the proxy addresses in a rewritten playlist. */
    private static List<String> proxyIds(String playlist) {
        List<String> ids = new ArrayList<>();
        // Ids are lowercase hex between /proxy/ and the next slash; matches are kept in text
        // order, so the i-th id belongs to the i-th rewritten entry.
        Matcher m = Pattern.compile("/proxy/([0-9a-f]+)/").matcher(playlist);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    @Test
    public void theAppsServerAnswersOnEveryServlet() throws Exception {
        String local = startAppServer();

        // /proxy/: the playlist comes back with its entries rewritten to proxy addresses.
        String master = CastProxyConfig.makeLocalProxyUrl(base + "/master.m3u8", false, null);
        // The returned playlist must still parse as a master playlist; the second variant's height
        // is 720 from RESOLUTION=1280x720.
        HlsMasterPlaylist parsed = (HlsMasterPlaylist) HlsPlaylistParser.parse(get(master, "test"));
        assertEquals(720, parsed.variants.get(1).format.height);
        // Joined in variant order so ids.get(0) is the low variant and ids.get(1) the high one.
        List<String> ids = proxyIds(parsed.variants.get(0).url.toString() + " " + parsed.variants.get(1).url);
        assertEquals(base + "/low.m3u8", UrlCache.getUrl(ids.get(0)));
        assertEquals(base + "/hi/high.m3u8", UrlCache.getUrl(ids.get(1)));

        // /m3u8tots/: the highest variant's segments joined into one TS stream.
        String ts = loop(HlsServlet.buildStreamTsUrl(base + "/master.m3u8", null));
        assertTrue(ts, ts.endsWith("/stream.ts"));
        assertEquals("[/hi/seg0.ts][/hi/seg1.ts][/hi/seg2.ts]", get(ts, "wvc_download_UA"));

        // /proxy2/ and /cors/ pass the upstream bytes on.
        assertEquals("0123456789", get(loop(ProxyUrlProvider.rewriteUrlForProxy(base + "/clip.mp4", false, null)), "test"));
        // /cors/ takes the full upstream address after its prefix.
        assertEquals("0123456789", get(local + "/cors/" + base + "/clip.mp4", "test"));

        // /file/: a local file (by range: rangesAndConditionalRequests).
        File file = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("0123456789".getBytes("UTF-8"));
        }
        String fileUrl = loop(MediaServlet.buildStreamUrl(file.getAbsolutePath()));
        // The stream address ends with video plus the file's extension, .mp4 here and .mkv in the
        // range test.
        assertTrue(fileUrl, fileUrl.endsWith("/video.mp4"));
        assertEquals("0123456789", get(fileUrl, "test"));

        // /subtitle/: the chosen subtitle file.
        File srt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write("1\n00:00:01,000 --> 00:00:02,500\nHello\n\n".getBytes("UTF-8"));
        }
        String subtitleUrl = loop(SubtitleServlet.getSubtitleUrl(srt.getAbsolutePath()));
        assertTrue(get(subtitleUrl, "test").contains("Hello"));

        // /thumbnail/: a device's thumbnail request gets a JPEG of the picture.
        HttpURLConnection thumb = open(ThumbnailServlet.buildThumbnailUrl(base + "/pic.png", 4, true), "ibthumbnailrequest");
        assertEquals(200, thumb.getResponseCode());
        assertEquals("image/jpeg", thumb.getContentType());
        assertFalse(read(thumb).isEmpty());
        // A video's thumbnail comes from the media retriever, which also gives its size.
        String proxied = CastProxyConfig.makeLocalProxyUrl(base + "/clip.mp4", false, null);
        // Metadata and frame are keyed by the proxy address, since that is what the retriever is
        // expected to be given for base/clip.mp4; getVideoSize then reads the stored width 1280.
        ShadowMediaMetadataRetriever.addMetadata(proxied, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(proxied, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addFrame(proxied, -1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals(200, open(ThumbnailServlet.buildThumbnailUrl(base + "/clip.mp4", 4, true), "ibthumbnailrequest").getResponseCode());
        assertEquals(1280, CastDatabase.getVideoSize(proxied).getWidth());

        // /m3u8/: a redirect to the stored address.
        HttpURLConnection m3u8 = open(loop(M3U8Servlet.generatePathForURL(base + "/clip.mp4", false, "hls")), "test");
        assertEquals(302, m3u8.getResponseCode());
        assertEquals(base + "/clip.mp4", m3u8.getHeaderField("Location"));

        // /web-receiver-io/ serves the receiver's debug script; /remote_playback/ hands a device's
        // event to its listener.
        assertTrue(get(local + "/web-receiver-io/debug.js", "test").contains("function ibDebug()"));
        // A one-element array so the lambda can record the event.
        final String[] event = new String[1];
        RokuChannelService.RemotePlaybackServlet.RemotePlaybackEventListener listener =
                (name, json) -> event[0] = name + "=" + json.optInt("position");
        RokuChannelService.RemotePlaybackServlet.addListener("dev1", listener);
        HttpURLConnection post = open(local + "/remote_playback/dev1/position", "test");
        post.setDoOutput(true);
        post.getOutputStream().write("{\"position\":42}".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        assertEquals("position=42", event[0]);

        // An unknown id gets 503 from every id-keyed servlet.
        for (String path : new String[]{"/proxy/nope/a.mp4", "/file/nope/video.mp4", "/subtitle/nope/subtitle.srt", "/m3u8tots/nope/stream.ts", "/m3u8/hls/nope"}) {
            assertEquals(path, 503, status(local + path, null));
        }
    }

    @Test
    public void playlistsAreRewrittenKeysRecognisedAgentsRetriedAndLiveStreamsFollowed() throws Exception {
        String local = startAppServer();
        String playlist = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1,CODECS=\"avc1.66.21,mp4a.40.2\"\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k.bin\",IV=0x1\nseg.ts\n/abs.ts\n//cdn.test/x.ts\nhttps://o.test/y.ts\n";
        // The \A delimiter makes next() return the whole rewritten stream as one string.
        String out = new Scanner(PlaylistRewriter.rewritePlaylist(new CastProxyConfig(), new StringReader(playlist),
                "http://h.test:8080/a/b/index.m3u8", null), "UTF-8").useDelimiter("\\A").next();
        // Expected: the avc1.66.21 codec becomes avc1.66.30 while mp4a.40.2 stays, and the IV
        // after the key URI is kept.
        assertTrue(out, out.contains("CODECS=\"avc1.66.30,mp4a.40.2\""));
        assertTrue(out, out.contains("\",IV=0x1"));
        List<String> ids = proxyIds(out);
        // Resolution against the page address: key, relative, root-absolute, scheme-relative
        // (given http) and absolute, in playlist order.
        String[] expected = {"http://h.test:8080/a/b/k.bin", "http://h.test:8080/a/b/seg.ts", "http://h.test:8080/abs.ts",
                "http://cdn.test/x.ts", "https://o.test/y.ts"};
        assertEquals(expected.length, ids.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], UrlCache.getUrl(ids.get(i)));
        }

        // A key's address is remembered from the playlist; segment and key-like requests count as
        // keys, and the key address itself does not.
        assertTrue(PlaylistRewriter.isKnownSegment("http://h.test:8080/a/b/k.bin"));
        // Per the expectation, a plain movie path is not a key request.
        assertFalse(ProxyServlet.isKeyUrl("/movie.mp4", null, "http://h.test/page"));
        assertTrue(ProxyServlet.isKeyUrl("/a/seg.ts", null, "http://h.test/k.bin"));
        // The key address remembered from the previous isKeyUrl call.
        assertEquals("http://h.test/k.bin", ProxyServlet.getKeyUrl());
        assertTrue(ProxyServlet.isKeyRequest("http://h.test/keys/1"));
        assertFalse(ProxyServlet.isKeyRequest("http://h.test/k.bin"));

        // An origin that refuses the app's agent is retried with the others until one is served.
        assertEquals("agent", get(loop(CastProxyConfig.makeLocalProxyUrl(base + "/agent.mp4", false, null)), "test"));

        // A live stream starts three segments from the live edge and adds each new segment until
        // the end tag.
        HlsPlaylistParser.HlsAnalysis vod = HlsPlaylistParser.analyze(base + "/master.m3u8");
        assertFalse(vod.live);
        // Reset so the analysis sees the first window, sequence 1.
        liveFetches.set(0);
        HlsPlaylistParser.HlsAnalysis live = HlsPlaylistParser.analyze(base + "/live.m3u8");
        assertTrue(live.live);
        assertTrue(live.liveStreamInfinityStart);
        // Reset again so the stream starts from the first window, not where the analysis left it.
        liveFetches.set(0);
        String liveTs = loop(HlsServlet.buildStreamTsUrl(base + "/live.m3u8", live));
        assertTrue(liveTs, liveTs.endsWith("stream.ts?l=true"));
        // Expected trace: the first window ends at live4, so the stream starts with its last three
        // segments (live2 to live4); fetches two and three add live5 and live6, and the third
        // fetch's end tag stops it.
        assertEquals("[/live2.ts][/live3.ts][/live4.ts][/live5.ts][/live6.ts]", get(liveTs, "wvc_download_UA"));
    }

    @Test
    public void rangesAndConditionalRequests() throws Exception {
        startAppServer();
        File file = File.createTempFile("clip", ".mkv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("0123456789".getBytes("UTF-8"));
        }
        String fileUrl = loop(MediaServlet.buildStreamUrl(file.getAbsolutePath()));
        assertTrue(fileUrl, fileUrl.endsWith("/video.mkv"));
        HttpURLConnection open = open(fileUrl, "test");
        // On a ten-byte file, bytes=7- covers offsets 7 to 9, so the answer is 206 with "789".
        open.setRequestProperty("Range", "bytes=7-");
        assertEquals(206, open.getResponseCode());
        assertEquals("bytes 7-9/10", open.getHeaderField("Content-Range"));
        assertEquals("789", read(open));
        HttpURLConnection past = open(fileUrl, "test");
        past.setRequestProperty("Range", "bytes=7-99"); // a range ending past the file gets the bytes that exist
        assertEquals(206, past.getResponseCode());
        assertEquals("bytes 7-9/10", past.getHeaderField("Content-Range"));
        assertEquals("789", read(past));
        // A start of 20 is past the last offset, 9, so the range cannot be satisfied: 416.
        assertEquals(416, status(fileUrl, "bytes=20-"));
        HttpURLConnection whole = open(fileUrl, "test");
        assertEquals(200, whole.getResponseCode());
        HttpURLConnection again = open(fileUrl, "test");
        // The ETag from the full answer, sent back as If-None-Match, must give 304.
        again.setRequestProperty("If-None-Match", whole.getHeaderField("ETag"));
        assertEquals(304, again.getResponseCode());
        // A DLNA renderer's HEAD gets the length and the DLNA headers; so does a subtitle's HEAD.
        HttpURLConnection head = open(fileUrl, "test");
        head.setRequestMethod("HEAD");
        // Asks for the DLNA content-features headers that a renderer's HEAD expects.
        head.setRequestProperty("getcontentFeatures.dlna.org", "1");
        assertEquals(200, head.getResponseCode());
        assertEquals("10", head.getHeaderField("Content-Length"));
        assertEquals("Streaming", head.getHeaderField("TransferMode.DLNA.ORG"));
        File srt = File.createTempFile("subs", ".srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write("1\n00:00:01,000 --> 00:00:02,000\nHi\n\n".getBytes("UTF-8"));
        }
        // Built by hand with the subtitle prefix plus subtitle.srt, then moved to loopback, to
        // check a subtitle's HEAD length.
        HttpURLConnection subtitleHead = open(loop(UrlRewriter.buildUrl(srt.getAbsolutePath(), StreamServer.getLocalUrl() + "/subtitle/", false, false, null) + "subtitle.srt"), "test");
        subtitleHead.setRequestMethod("HEAD");
        assertEquals(200, subtitleHead.getResponseCode());
        assertEquals(String.valueOf(srt.length()), subtitleHead.getHeaderField("Content-Length"));
    }
}
