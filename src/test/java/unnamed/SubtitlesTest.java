package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardelia.video.castitall.RemoteControlTest;
import com.gardelia.video.castitall.host.AppHost;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Subtitles chosen in the player's subtitle dialogs (an online search against subtitle sites
 * replaced by a server on this machine, one downloaded before, one from the page) are served by the
 * app's subtitle servlet to the device; conversion, timing and archive rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest {
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello\n\n";

    private static String site;

    @BeforeClass
    public static void startSites() throws IOException {
        // The sites' subtitles: one folder per language.
        File sites = java.nio.file.Files.createTempDirectory("subtitle-sites").toFile();
        write(new File(sites, "English/Movie.2020.WEB.srt"), SRT);
        write(new File(sites, "English/Other.Film.srt"), SRT.replace("Hello", "Bye"));
        write(new File(sites, "page/episode.srt"), SRT.replace("Hello", "Episode"));
        write(new File(sites, "page/episode.html"), "<video><track src=\"episode.srt\"></video>");
        System.setProperty("subtitles.dir", sites.getPath());
        site = SubtitleSitesStandIn.start();
    }

    private static String fetch(String url) throws Exception {
        URI uri = new URI(url);
        HttpURLConnection c = (HttpURLConnection) new URL(StreamServer.getLocalUrl() + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection(java.net.Proxy.NO_PROXY);
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return out.toString("UTF-8");
        }
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static android.view.View firstField(android.view.View v) {
        if (v instanceof android.widget.EditText) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View field = firstField(((android.view.ViewGroup) v).getChildAt(i));
            if (field != null) return field;
        }
        return null;
    }

    /** Whether the subtitle that the device was last told to show, as the app's server serves it, holds the text. */
    private static boolean shows(WebReceiverStandIn receiver, String text) {
        JSONObject last = null;
        for (JSONObject c : receiver.commands) if ("subtitlesSet".equals(c.optString("cmd"))) last = c;
        try {
            return last != null && fetch(last.getString("url")).contains(text);
        } catch (Exception | AssertionError e) {
            return false;
        }
    }

    /** The player's subtitles button with a video on the web receiver (the file, style, timing and none choices: OnDeviceTest). */
    @Test
    public void aSubtitleFoundOnlineDownloadedOrOnThePageIsChosenInThePlayerAndShownOnTheDevice() throws Exception {
        AppHost host = new AppHost();
        WebReceiverStandIn receiver = RemoteControlTest.castVideo(host);
        try {
            // An online search lists both sites' results; the chosen one is downloaded and unpacked.
            host.act("click mini_expand_arrow");
            host.act("click subtitles_view");
            host.act("click open_subtitles_button");
            host.act("click Yes");
            host.act("type video_name Movie");
            host.act("click search_button");
            RemoteControlTest.await(host, () -> host.find("OpenSubtitles.org") != null && host.find("Subscene.com") != null);
            host.act("click Movie.2020.WEB");
            RemoteControlTest.await(host, () -> shows(receiver, "Hello"));

            // The older OpenSubtitles search (answering No), without login: the gzipped .srt.
            host.act("click subtitles_view");
            host.act("click open_subtitles_button");
            host.act("click No");
            host.act("click Without login");
            ((android.widget.EditText) firstField(host.dialog().getWindow().getDecorView())).setText("Other");
            host.act("click Search");
            for (int i = 0; i < 1000 && !host.act("item Other.Film (English)"); i++) { // once the results list shows it
                Thread.sleep(50);
                host.settle();
            }
            RemoteControlTest.await(host, () -> shows(receiver, "Bye"));

            // One downloaded earlier.
            host.act("click subtitles_view");
            host.act("click find_subtitles_downloaded");
            host.act("click Movie.2020.WEB.vtt");
            RemoteControlTest.await(host, () -> shows(receiver, "Hello"));

            // One that a page the browser loaded asked for.
            host.act("back");
            host.act("type address_bar " + site + "/page/episode.html");
            host.act("enter address_bar");
            host.act("click mini_expand_arrow");
            host.act("click subtitles_view");
            host.act("click subtitles_from_page");
            host.act("click " + site + "/page/episode.srt");
            RemoteControlTest.await(host, () -> shows(receiver, "Episode"));
        } finally {
            receiver.stop();
            PlaybackController.getInstance(null).disconnect();
        }
    }

    @Test
    public void subtitlesAreConvertedShiftedAndFoundInArchives() throws Exception {
        // srt -> vtt -> srt, and ttml -> vtt.
        String vtt = new String(SubtitleConverter.srtToVtt(SRT.getBytes("UTF-8")), "UTF-8");
        assertTrue(vtt, vtt.startsWith("WEBVTT") && vtt.contains("00:01.000 --> 00:02.500") && vtt.contains("Hello"));
        String srt = new String(SubtitleConverter.vttToSrt(vtt.getBytes("UTF-8"), false), "UTF-8");
        assertTrue(srt, srt.contains("00:00:01,000 --> 00:00:02,500") && srt.contains("Hello"));
        String ttml = "<?xml version=\"1.0\"?><tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"2.5s\">Hi<br/>there</p></div></body></tt>";
        String fromTtml = new String(SubtitleConverter.ttmlToVtt(ttml.getBytes("UTF-8")), "UTF-8");
        assertTrue(fromTtml, fromTtml.contains("00:01.000 --> 00:02.500") && fromTtml.contains("Hi\nthere"));

        // The servlet's ?t= shifts an .srt by milliseconds and stops at zero (a .vtt's: OnDeviceTest's timing).
        StreamServerTest.startAppServer();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the start-up work the app posted (the devices a later test connects to)
        File file = new File(SubtitlesManager.getSubtitleCacheDir(), "shift.srt");
        write(file, SRT);
        String url = UrlRewriter.buildUrl(file.getAbsolutePath(), StreamServer.getLocalUrl() + "/subtitle/", false, false, null) + "subtitle.srt";
        assertTrue(fetch(url + "?t=1500").contains("00:00:02,500 --> 00:00:04,000"));
        assertTrue(fetch(url + "?t=-3000").contains("00:00:00,000 --> 00:00:01,000"));

        // A subtitle inside a zip inside a zip is found; an archive without one gives null.
        File outer = new File(SubtitlesManager.getSubtitleCacheDir(), "outer.zip");
        try (FileOutputStream out = new FileOutputStream(outer)) {
            out.write(SubtitleSitesStandIn.zip("inner.zip", SubtitleSitesStandIn.zip("Film.srt", SRT.getBytes("UTF-8"))));
        }
        SubtitleDownloadInfo info = SubtitleDownloadInfo.of(Subtitle.create(SubtitleSource.SUBSCENE, "Film", "http://h.test/", "English"));
        File found = ArchiveSubtitleExtractor.findSubtitle(outer, info);
        assertEquals("Film.srt", found.getName());
        // One in a folder that the zip lists before its files.
        File foldered = new File(SubtitlesManager.getSubtitleCacheDir(), "foldered.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(foldered))) {
            out.putNextEntry(new java.util.zip.ZipEntry("Film/"));
            out.putNextEntry(new java.util.zip.ZipEntry("Film/Film.srt"));
            out.write(SRT.getBytes("UTF-8"));
        }
        assertEquals("Film.srt", ArchiveSubtitleExtractor.findSubtitle(foldered, info).getName());
        File empty = new File(SubtitlesManager.getSubtitleCacheDir(), "empty.zip");
        try (FileOutputStream out = new FileOutputStream(empty)) {
            out.write(SubtitleSitesStandIn.zip("cover.jpg", new byte[]{1, 2}));
        }
        assertNull(ArchiveSubtitleExtractor.findSubtitle(empty, info));
    }
}
