package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.connectsdk.core.MediaInfo;
import com.gardelia.video.castitall.AppPrefs;
import com.gardelia.video.castitall.host.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * J9: subtitles chosen in the app's subtitle dialogs (a file on the phone, an online search against
 * subtitle sites replaced by a server on this machine, none) are served by the app's subtitle
 * servlet; conversion, timing and archive rules.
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
        write(new File(sites, "page/episode.srt"), SRT);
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

    @Test
    public void aFileAnOnlineResultOrNoneIsChosenAndServed() throws Exception {
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref.intro.shown", true);
        AppHost host = new AppHost();
        Activity activity = host.start();
        host.act("click Close");
        StreamServerTest.startAppServer();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "movie.srt"), SRT);
        final Object[] chosen = new Object[3];
        SubtitlesManager.SubtitleCallback callback = new SubtitlesManager.SubtitleCallback() {
            @Override
            public void onSubtitleSelected(String label, String path, boolean disable) {
                chosen[0] = label;
                chosen[1] = path;
                chosen[2] = disable;
            }

            @Override
            public void onSubtitleError(Throwable t) {
                throw new AssertionError(t);
            }

            @Override
            public MediaInfo getMediaInfo() {
                return null;
            }
        };

        // A file on the phone (the chooser opens in Downloads).
        SubtitlesManager.getInstance().showSubtitlesDialog(activity, callback, null);
        host.act("click find_subtitles_file");
        host.act("click movie.srt");
        assertTrue(String.valueOf(chosen[1]), ((String) chosen[1]).endsWith("/subtitles/movie.srt"));
        assertTrue(fetch(SubtitleServlet.getSubtitleUrl((String) chosen[1])).contains("Hello"));

        // An online search lists both sites' results; the chosen one is downloaded and unpacked.
        chosen[1] = null;
        SubtitlesManager.getInstance().showSubtitlesDialog(activity, callback, null);
        host.act("click open_subtitles_button");
        host.act("click Yes");
        host.act("type video_name Movie");
        host.act("click search_button");
        for (int i = 0; i < 100 && (host.find("OpenSubtitles.org") == null || host.find("Subscene.com") == null); i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertNotNull(host.screen(), host.find("Movie.2020.WEB"));
        assertNull(host.screen(), host.find("Other.Film"));
        host.act("click Movie.2020.WEB");
        for (int i = 0; i < 100 && chosen[1] == null; i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertEquals("English", chosen[0]);
        assertTrue(String.valueOf(chosen[1]), ((String) chosen[1]).endsWith("/Movie.2020.WEB.srt"));
        assertTrue(fetch(SubtitleServlet.getSubtitleUrl((String) chosen[1])).contains("Hello"));

        // The older OpenSubtitles search (answering No), without login: the gzipped .srt.
        chosen[1] = null;
        SubtitlesManager.getInstance().showSubtitlesDialog(activity, callback, null);
        host.act("click open_subtitles_button");
        host.act("click No");
        host.act("click Without login");
        ((android.widget.EditText) firstField(host.dialog().getWindow().getDecorView())).setText("Movie");
        host.act("click Search");
        for (int i = 0; i < 100 && chosen[1] == null; i++) {
            host.act("item Movie.2020.WEB (English)");
            Thread.sleep(50);
            host.settle();
        }
        assertTrue(fetch(SubtitleServlet.getSubtitleUrl((String) chosen[1])).contains("Hello"));

        // One downloaded earlier, and one the browser found on a page.
        chosen[1] = null;
        SubtitlesManager.getInstance().showSubtitlesDialog(activity, callback, null);
        host.act("click find_subtitles_downloaded");
        host.act("click movie.srt");
        assertTrue(String.valueOf(chosen[1]), ((String) chosen[1]).endsWith("/subtitles/movie.srt"));
        chosen[1] = null;
        com.gardelia.video.castitall.BrowsingHistory.addToHistory(site + "/page/episode.srt");
        SubtitlesManager.getInstance().showSubtitlesDialog(activity, callback, null);
        host.act("click subtitles_from_page");
        host.act("click " + site + "/page/episode.srt");
        for (int i = 0; i < 100 && chosen[1] == null; i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertTrue(String.valueOf(chosen[1]), ((String) chosen[1]).contains("episode"));
        assertTrue(fetch(SubtitleServlet.getSubtitleUrl((String) chosen[1])).contains("Hello"));

        // None.
        SubtitlesManager.getInstance().showSubtitlesDialog(activity, callback, null);
        host.act("click no_subtitles");
        assertNull(chosen[1]);
        assertEquals(true, chosen[2]);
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

        // The servlet's ?t= shifts the file by milliseconds; shifts add up and stop at zero.
        StreamServerTest.startAppServer();
        File file = new File(SubtitlesManager.getSubtitleCacheDir(), "shift.srt");
        write(file, SRT);
        String url = UrlRewriter.buildUrl(file.getAbsolutePath(), StreamServer.getLocalUrl() + "/subtitle/", false, false, null) + "subtitle.srt";
        assertTrue(fetch(url + "?t=1500").contains("00:00:02,500 --> 00:00:04,000"));
        assertTrue(fetch(url + "?t=-3000").contains("00:00:00,000 --> 00:00:01,000"));
        File vttFile = new File(SubtitlesManager.getSubtitleCacheDir(), "shift.vtt");
        write(vttFile, vtt);
        String vttUrl = UrlRewriter.buildUrl(vttFile.getAbsolutePath(), StreamServer.getLocalUrl() + "/subtitle/", false, false, null) + "subtitle.vtt";
        String shifted = fetch(vttUrl + "?t=500"); assertTrue(shifted, shifted.contains("00:01.500 --> 00:03.000"));

        // A subtitle inside a zip inside a zip is found; an archive without one gives null.
        File outer = new File(SubtitlesManager.getSubtitleCacheDir(), "outer.zip");
        try (FileOutputStream out = new FileOutputStream(outer)) {
            out.write(SubtitleSitesStandIn.zip("inner.zip", SubtitleSitesStandIn.zip("Film.srt", SRT.getBytes("UTF-8"))));
        }
        SubtitleDownloadInfo info = SubtitleDownloadInfo.of(Subtitle.create(SubtitleSource.SUBSCENE, "Film", "http://h.test/", "English"));
        File found = ArchiveSubtitleExtractor.findSubtitle(outer, info);
        assertEquals("Film.srt", found.getName());
        File empty = new File(SubtitlesManager.getSubtitleCacheDir(), "empty.zip");
        try (FileOutputStream out = new FileOutputStream(empty)) {
            out.write(SubtitleSitesStandIn.zip("cover.jpg", new byte[]{1, 2}));
        }
        assertNull(ArchiveSubtitleExtractor.findSubtitle(empty, info));
    }
}
