/*
 * Robolectric tests of how the app finds the videos of a page. Some tests open pages served by
 * small local HTTP servers in the browser. Others feed the app's page-script reports to a tab's
 * WebChromeClient as console lines. The tests then read VideoCache for the page's tag, or the
 * video list screen. serve builds those servers from path, type and body triples, video builds
 * cache entries directly, and await polls while it runs the main looper, because cache and UI
 * updates arrive through it. Every test that starts a server stops it in a finally block.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.core.MediaInfo;
import com.gardelia.video.castitall.host.AppHost;
import com.gardelia.video.castitall.host.HostWebView;
import com.gardelia.video.castitall.videolist.VideoCache;
import com.gardelia.video.castitall.videolist.VideoListActivity;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The media of a page that loads in the browser are listed by the browser's video button. */
@RunWith(RobolectricTestRunner.class)
public class VideoFindTest {
    /** A server on 127.0.0.1 answering each path with its content type and body. */
    static HttpServer serve(String... pathTypeBody) throws Exception {
        // Port 0 lets the system pick a free port, which callers read back with
        // getAddress().getPort(), and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The arguments come in triples of path, content type and body. A length that is not a
        // multiple of three makes the last triple read past the array's end and throw.
        for (int i = 0; i < pathTypeBody.length; i += 3) {
            String type = pathTypeBody[i + 1];
            // The body is encoded once, ahead of any request, so the declared length is its byte
            // count: "0123456789" sends 10.
            byte[] body = pathTypeBody[i + 2].getBytes("UTF-8");
            server.createContext(pathTypeBody[i], ex -> {
                ex.getResponseHeaders().add("Content-Type", type);
                boolean head = "HEAD".equals(ex.getRequestMethod());
                // A length of -1 tells HttpServer that no body follows, as a HEAD answer needs. A
                // GET gets the exact length.
                ex.sendResponseHeaders(200, head ? -1 : body.length);
                // Closing the response body ends the exchange. Without it the client would wait
                // for more bytes.
                try (OutputStream out = ex.getResponseBody()) {
                    if (!head) out.write(body);
                }
            });
        }
        // start runs the server until the caller stops it, which each test does in its finally
        // block.
        server.start();
        return server;
    }

    /** A GET of the page, as the WebView hands it to shouldInterceptRequest. */
    static WebResourceRequest get(String url) {
        return HostWebView.request(url, false, null, null);
    }

    /**
     * Polls at most 100 times, 50 ms apart, which is about five seconds, and idles the main looper
     * between checks so that posted main-thread work runs. It fails the assertion if the condition
     * never holds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aPagesVideosAreListedWithTheirActions() throws Exception {
        // The page's video tag names clip.mp4 relative to the page, and the second triple serves
        // that file.
        HttpServer server = serve("/page.html", "text/html", "<title>Clips</title><video src=\"clip.mp4\"></video>",
                "/clip.mp4", "video/mp4", "0123456789");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            AppHost host = new AppHost();
            openBrowser(host);
            host.act("type address_bar " + base + "/page.html");
            host.act("enter address_bar");
            // The host's WebView loads the page and asks the app for its parts, a video file among
            // them; once the page is loaded the app injects its script, which reports the page's video.
            await(() -> host.find("videos_button") != null);
            host.act("click videos_button");
            assertTrue(host.current() instanceof VideoListActivity);
            // The row's title, "clip", is the file name without its extension.
            await(() -> host.find("clip") != null);

            host.act("click video_list_item_more");
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem copy = menu.getMenu().findItem(R.id.copy_to_clipboard);
            // The popup's listener is called directly with the Copy item, the way a tap on that
            // item would call it.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(copy);
            ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the prefix is checked: the copied address is one of this server's.
            assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(base + "/"));
            host.act("click video_list_item_more");
            menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.download));
            // Lets the download warning dialog show before the test looks for its checkbox.
            host.settle();
            assertNotNull("the download warning, its checkbox labelled", host.find("Always do this"));
        } finally {
            // stop(0) closes the server at once, without waiting for exchanges that are still
            // open.
            server.stop(0);
        }
    }

    /** A video that the page's timer adds after load is found when the WebView asks for its default poster. */
    @Test
    public void aVideoThatAPagesTimerAddsIsListed() throws Exception {
        // The timer adds the video 1.5 s after load, so it is missing from the page when it first
        // loads. The test therefore waits with RemoteControlTest.await, which allows up to 30 s.
        HttpServer server = serve("/late.html", "text/html", "<title>Late</title><body><script>setTimeout(function () {"
                + " var v = document.createElement('video'); v.src = 'late.mp4'; document.body.appendChild(v); }, 1500);</script></body>");
        try {
            AppHost host = new AppHost();
            openBrowser(host);
            host.act("type address_bar http://127.0.0.1:" + server.getAddress().getPort() + "/late.html");
            host.act("enter address_bar");
            RemoteControlTest.await(host, () -> host.find("videos_button") != null);
            host.act("click videos_button");
            RemoteControlTest.await(host, () -> host.find("late") != null);
        } finally {
            server.stop(0);
        }
    }

    static WebVideo video(String url, long duration) {
        WebVideo video = new WebVideo(MediaInfo.MediaType.VIDEO, null, true, "http://127.0.0.1/page.html", null, "test");
        video.addSourceWithTimes(url, null, -1, duration, -1);
        return video;
    }

    @Test
    public void theCacheKeepsEachPagesVideosOnceExpandsHlsAndListsTheLargestFirst() throws Exception {
        // A master playlist with two variants: low at 800000 bandwidth (640x360) and high at
        // 2500000 (1280x720).
        HttpServer server = serve("/master.m3u8", "application/x-mpegurl", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\nhigh.m3u8\n");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            AppHost host = new AppHost();
            WebBrowser browser = openBrowser(host);
            CastItAllApplication.startServer(); // playlists are read through the app's local proxy
            // Waits until the proxy answers with the playlist. An IOException counts as not ready
            // yet and is retried.
            await(() -> {
                try {
                    return unnamed.CastProxyConfig.fetch(base + "/master.m3u8", false, null).contains("#EXTM3U");
                } catch (IOException e) {
                    return false;
                }
            });
            VideoCache cache = VideoCache.getInstance();
            // Two distinct tags with the same timestamp, so the test can check that one tag's
            // videos stay apart from the other's.
            VideoCache.PageTag page = new VideoCache.PageTag(System.currentTimeMillis());
            VideoCache.PageTag other = new VideoCache.PageTag(System.currentTimeMillis());
            cache.addTag(page);
            cache.addTag(other);
            WebVideo clip = video(base + "/clip.mp4", -1);
            WebVideo stream = video(base + "/master.m3u8", -1);
            // The third entry's address is the unsupported source, so only clip and stream remain
            // for page.
            cache.addVideosToTag(page, Arrays.asList(clip, stream, video("http://videojs.com/html5-video-support/", -1)));
            // Same address as clip with a duration of 42: it merges into clip instead of adding a
            // row.
            cache.addVideoToTag(page, video(base + "/clip.mp4", 42));
            cache.addVideoToTag(other, video(base + "/other.mp4", -1));
            // Runs the main-looper work that the cache posted before its lists are read.
            shadowOf(Looper.getMainLooper()).idle();
            // An unsupported source is dropped; a video seen again keeps its first entry, given the new duration.
            assertEquals(Arrays.asList(stream, clip), cache.getVideosForTag(page));
            assertEquals(42000, clip.getOtherSources().get(0).getDuration()); // reported in seconds, kept in ms
            // Three sources: the master itself plus its low and high variants. The expansion
            // happens later, hence the wait.
            await(() -> stream.getOtherSources().size() == 3); // the master playlist's variants

            NavigationDrawerHandler.openVideoList(browser, page);
            host.settle();
            RecyclerView list = host.current().findViewById(R.id.video_list);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.video_title)).getText().toString());
            }
            // Rows are read from the list's laid-out children. The master comes first, then high
            // (1280x720) before low (640x360), then clip.
            assertEquals(Arrays.asList("master", "high", "low", "clip"), rows);

            cache.clearTag(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(cache.getVideosForTag(page).isEmpty());
            // Clearing page leaves the single video of other untouched.
            assertEquals(1, cache.getVideosForTag(other).size());
        } finally {
            server.stop(0);
        }
    }

    /** A report as the app's page script writes it (of a page with frames or a player that a test page lacks), handed to the tab's own WebChromeClient as the WebView hands a console line. */
    static void log(WebViewController tab, String json, String source) {
        tab.getChromeClient().onConsoleMessage(new ConsoleMessage(json.replace('\'', '"'), source, 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void theScriptsReportsAreReadAgainstTheirFrame() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = openBrowser(host);
        WebViewController tab = browser.getCurrentTab();
        // Only reports whose source is the app's own library count: of the three reports below,
        // the one from page.js is left out.
        String lib = WebBrowser.jsLibraryPath + "ibfunctions.js";
        String from = "'from':'http://127.0.0.1:9/site/player.html'";
        // Addresses are taken relative to the frame; a video without sources is left out.
        log(tab, "{'type':'videoList'," + from + ",'videoList':[{'sources':[{'source':'/v/a.mp4'},"
                + "{'source':'b.webm','videoType':'webm','label':'HD'}]},{'sources':[]}]}", lib);
        log(tab, "{'type':'videoPlaying'," + from + ",'video':'http://127.0.0.1:9/site/clip.mp4','currentTime':10,'duration':600}", lib);
        log(tab, "{'type':'videoPlaying'," + from + ",'video':'ad.mp4'}", "http://127.0.0.1:9/site/page.js");
        VideoCache.PageTag tag = (VideoCache.PageTag) tab.getWebView().getTag();
        // Two videos: the played clip, and the list entry that has sources. The list entry with no
        // sources and the page.js report are dropped.
        await(() -> VideoCache.getInstance().getVideosForTag(tag).size() == 2 && host.find("videos_button") != null);

        List<WebVideo> videos = VideoCache.getInstance().getVideosForTag(tag);
        // The reported playing video is the first of the tag's videos.
        WebVideo.OtherSource played = videos.get(0).getOtherSources().get(0);
        assertEquals("http://127.0.0.1:9/site/clip.mp4", played.getSource());
        // Seconds from the report are kept in ms: a duration of 600 becomes 600000 and a
        // currentTime of 10 becomes 10000.
        assertEquals(600000, played.getDuration());
        assertEquals(10000, played.getPosition());
        List<WebVideo.OtherSource> listed = videos.get(1).getOtherSources();
        // The root-relative "/v/a.mp4" resolves against the host, while "b.webm" resolves against
        // the frame's /site/ folder.
        assertEquals("http://127.0.0.1:9/v/a.mp4", listed.get(0).getSource());
        assertEquals("http://127.0.0.1:9/site/b.webm", listed.get(1).getSource());
        // The videoType "webm" becomes the mime type "video/webm", and the label is kept as given.
        assertEquals("video/webm", listed.get(1).getMime());
        assertEquals("HD", listed.get(1).getLabel());
    }

    /** A video that the user starts in the page opens the video list with it ("Open the video list when videos are found" is on). */
    @Test
    public void aVideoStartedInThePageOpensTheVideoList() throws Exception {
        HttpServer server = serve("/page.html", "text/html", "<title>Clips</title><video src=\"started.mp4\"></video>");
        try {
            AppHost host = new AppHost();
            openBrowser(host);
            host.act("type address_bar http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
            host.act("enter address_bar");
            // "play" is the host's action that starts the video inside the page.
            RemoteControlTest.await(host, () -> host.find("videos_button") != null); // the app's script found the video
            host.act("play");
            RemoteControlTest.await(host, () -> host.current() instanceof VideoListActivity && host.find("started") != null);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aVimeoPlayersStreamsAreReadFromItsConfig() throws Exception {
        // Two progressive files plus a third entry with no url. Single quotes are turned into
        // JSON's double quotes.
        HttpServer server = serve("/vimeo/video/7/config", "application/json", ("{'video':{'privacy':'disable'},"
                + "'request':{'files':{'progressive':[{'url':'http://127.0.0.1:9/360.mp4','width':640,'height':360,'mime':'video/mp4'},"
                + "{'url':'http://127.0.0.1:9/720.mp4','width':1280,'height':720,'mime':'video/mp4'},{'width':1,'height':1}]}}}").replace('\'', '"'));
        // The config's address, with its query, is the report's "from", so the blob source is
        // looked up there.
        String config = "http://127.0.0.1:" + server.getAddress().getPort() + "/vimeo/video/7/config?s=1";
        try {
            AppHost host = new AppHost();
            WebViewController tab = openBrowser(host).getCurrentTab();
            // A player's blob video is looked up in the player's config; an entry without url is left out.
            log(tab, "{'type':'videoList','from':'" + config + "','videoList':[{'sources':[{'source':'blob:x'}]}]}",
                    WebBrowser.jsLibraryPath + "ibfunctions.js");
            VideoCache.PageTag tag = (VideoCache.PageTag) tab.getWebView().getTag();
            await(() -> VideoCache.getInstance().getVideosForTag(tag).size() == 1);
            WebVideo video = VideoCache.getInstance().getVideosForTag(tag).get(0);
            // Two sources, because the entry without a url is dropped.
            assertEquals(2, video.getOtherSources().size());
            // The 720p file's size is stored in CastDatabase, keyed by its url.
            assertEquals(720, com.gardelia.video.castitall.db.CastDatabase.getVideoSize("http://127.0.0.1:9/720.mp4").getHeight());
            assertTrue(video.getCached()); // the config disables the referer protection: its address is not handed out
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anEmbeddedDailymotionVideoIsReadFromItsMetadata() throws Exception {
        // The site's videos: a folder per video id, a file per quality.
        File videos = Files.createTempDirectory("dailymotion").toFile();
        // Two quality files for the id x7abc, and one for another id that must not be picked up.
        for (String file : new String[]{"x7abc/380.mp4", "x7abc/720.mp4", "x9other/480.mp4"}) {
            new File(videos, file).getParentFile().mkdirs();
            Files.write(new File(videos, file).toPath(), file.getBytes("UTF-8"));
        }
        // The system property hands the folder to DailymotionStandIn, whose start returns the base
        // address that the expected sources begin with.
        System.setProperty("dailymotion.dir", videos.getPath());
        String site = unnamed.DailymotionStandIn.start();
        HttpServer server = serve("/page.html", "text/html",
                "<title>Clips</title><iframe src=\"https://www.dailymotion.com/embed/video/x7abc\"></iframe>");
        try {
            AppHost host = new AppHost();
            WebViewController tab = openBrowser(host).getCurrentTab();
            host.act("type address_bar http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
            host.act("enter address_bar");
            // The embed's video is looked up by its id in the site's metadata; the site has set no cookie.
            await(() -> VideoCache.getInstance().getVideosForTag((VideoCache.PageTag) tab.getWebView().getTag()).size() == 1);
            List<String> sources = new ArrayList<>();
            for (WebVideo.OtherSource source : VideoCache.getInstance().getVideosForTag((VideoCache.PageTag) tab.getWebView().getTag()).get(0).getOtherSources()) {
                sources.add(source.getSource() + " " + source.getMime());
            }
            // Sorted because the order of the sources is not fixed.
            Collections.sort(sources);
            // Only the two x7abc files appear, each typed video/mp4, and x9other/480.mp4 is left
            // out.
            assertEquals(Arrays.asList(site + "/video/x7abc/380.mp4 video/mp4", site + "/video/x7abc/720.mp4 video/mp4"), sources);
        } finally {
            server.stop(0);
        }
    }
}
