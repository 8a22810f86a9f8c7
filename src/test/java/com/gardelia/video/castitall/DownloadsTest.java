package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.drawer;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static com.gardelia.video.castitall.ListScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.download.DownloadsActivity;
import com.gardelia.video.castitall.host.AppHost;
import com.garvelin.utils.ads.GdprManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.concurrent.Executors;

/** J15: downloads started from a list (playlists, 404s, a plain file through the local proxy) written to the chosen folder with a notification, listed active with their progress, completed or failed, and the Downloads rows' pause/resume, open with, cast, queue, remove, retry and delete file (with undo); Android's download manager when chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp") // the whole drawer and settings list are laid out
public class DownloadsTest {
    private static final byte[] VIDEO = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
    private static final byte[] MOVIE = new byte[100000];
    private static volatile boolean lateServed; // late.m3u8 answers 404 until set
    private static volatile int resumedFrom; // the first byte of the movie's last ranged request
    private HttpServer server;
    private AppHost host;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            if (path.equals("/movie.mp4")) { slowly(x); return; }
            byte[] b = path.endsWith(".m3u") ? ("#EXTM3U\n#EXTINF:-1,Clip\n" + address("/clip.m3u8") + "\n#EXTINF:-1,Gone\n" + address("/gone.m3u8") + "\n#EXTINF:-1,Late\n" + address("/late.m3u8") + "\n#EXTINF:-1,Movie\n" + address("/movie.mp4") + "\n").getBytes(StandardCharsets.UTF_8)
                    : path.equals("/clip.m3u8") || path.equals("/late.m3u8") && lateServed ? VIDEO : null;
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) x.getResponseBody().write(b);
            x.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // allowed on an earlier run
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The movie in 5 kB parts, 0.1 s apart, from the asked range on. */
    private static void slowly(HttpExchange x) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        String[] r = (range == null ? "bytes=0-" : range).replaceAll("[^0-9-]", "").split("-", -1);
        int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? MOVIE.length : Integer.parseInt(r[1]) + 1;
        resumedFrom = from;
        if (range != null) x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + MOVIE.length);
        x.getResponseHeaders().set("ETag", "\"movie\""); // a fixed tag, as servers send (the proxy makes up one per answer otherwise)
        x.sendResponseHeaders(range == null ? 200 : 206, to - from);
        for (int i = from; i < to; i += 5000) {
            x.getResponseBody().write(MOVIE, i, Math.min(5000, to - i));
            x.getResponseBody().flush();
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
        }
        x.close();
    }

    private String address(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Downloads and the database answer on their own threads: lets time pass, also on the main looper's clock, until DONE holds (15 s at most). */
    private void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            host.settle();
        }
    }

    private View await(String key) throws Exception {
        until(() -> host.find(key) != null);
        return host.find(key);
    }

    private void openList() throws Exception {
        GdprManager.markGdprConsentDone(RuntimeEnvironment.getApplication()); // consent given on an earlier run
        host = new AppHost();
        openBrowser(host);
        drawer(host, "nav_iptv");
        host.act("click add_list_iptv");
        host.act("type server_address " + address("/tv.m3u"));
        host.act("type server_title Downloadable"); // the lists' database outlives a test: a title of its own
        host.act("click Save");
        await("Downloadable");
        host.act("click Downloadable");
        await("Clip");
    }

    /** Play on a channel with no device, then Download: the warning, the HLS choice, the folder chooser. */
    private void download(String channel) throws Exception {
        ask(channel);
        choose();
    }

    private void ask(String channel) throws Exception {
        host.act("click " + channel);
        await("Download");
        host.act("click Download");
        host.act("click Yes");
    }

    private void choose() throws Exception {
        if (host.find("Playlist file") != null) host.act("click Playlist file"); // an HLS stream: the playlist itself, or a .ts through the local server
        host.act("click Download"); // into the public Downloads folder, where the chooser opens
    }

    @Test
    public void streamsFromAListAreDownloadedIntoTheChosenFolderAndListedCompletedOrFailed() throws Exception {
        openList();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ask("Clip"); // without storage the app asks for it
        assertTrue(host.screen().contains("permission asked: " + Manifest.permission.WRITE_EXTERNAL_STORAGE));
        host.act("allow"); // granted: the download goes on
        choose();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.m3u8");
        until(() -> saved.length() == VIDEO.length);
        assertEquals(VIDEO.length, saved.length());
        download("Clip"); // again: the file exists, so nothing is overwritten and the chooser comes back
        assertNotNull(host.find("File exists"));
        host.act("click Close");
        assertEquals("clip.m3u8", ((TextView) host.find("filename")).getText().toString());
        host.act("click Cancel");
        download("Gone"); // answers 404: retried, then failed
        download("Late"); // fails too, until retried later
        download("Movie"); // a plain file: fetched through the local server's proxy
        host.act("back");
        drawer(host, "nav_downloads");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opens = shadowOf(shadowOf(nm).getNotification(23426).contentIntent).getSavedIntent(); // the download notification shows
        assertEquals(DownloadsActivity.class.getName(), opens.getComponent().getClassName()); // and opens the Downloads screen
        File movie = new File(saved.getParent(), "movie.mp4");
        String progress = "[1-9][0-9]?% \\(.+/97.7kB\\)"; // its part of the whole
        until(() -> text(host, "download_progress_text").matches(progress)); // progress reaches the row at most once a second
        assertTrue(text(host, "download_progress_text").matches(progress));
        host.act("click download_pause"); // pause
        for (int i = 0; i < 125; i++) { Thread.sleep(20); host.settle(); } // longer than the whole movie takes
        assertEquals(0, movie.length());
        host.act("click download_pause"); // resume
        until(() -> movie.length() == MOVIE.length);
        assertEquals(MOVIE.length, movie.length());
        assertTrue(resumedFrom > 0); // continued where it stopped
        assertNotNull(await("Completed"));
        assertNotNull(await("Failed"));
        assertTrue(row("Failed").getTop() < row("Completed").getTop()); // failed rows come before completed ones
        assertNotNull(host.find("clip.m3u8"));
        assertNotNull(host.find("gone.m3u8"));
        assertNotNull(host.find("download_retry"));
        rowMenu("Open with"); // another app: a view intent for the file
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(saved.getParent()));
        rowMenu("Cast"); // no device: the not-connected dialog
        assertNotNull(host.find("Not connected"));
        host.act("click Close");
        rowMenu("Add to queue"); // playlists are premium: the premium dialog
        assertNotNull(host.find("Premium needed"));
        host.act("click Close");
        inRow("gone.m3u8", R.id.download_remove); // the failed row goes
        assertNull(host.find("gone.m3u8"));
        lateServed = true;
        inRow("late.m3u8", R.id.download_retry); // the address works now
        File late = new File(saved.getParent(), "late.m3u8");
        until(() -> late.length() == VIDEO.length);
        assertEquals(VIDEO.length, late.length());
        until(() -> host.find("Failed") == null); // listed completed
        assertNull(host.find("download_retry"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the removal's undo offer runs out
        rowMenu("late.m3u8", "Delete file");
        host.act("click Undo"); // the row comes back, the file stays
        assertNotNull(await("late.m3u8"));
        assertTrue(late.exists());
        rowMenu("late.m3u8", "Delete file");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the undo offer runs out
        assertNull(host.find("late.m3u8"));
        assertTrue(saved.exists() && !late.exists());
        host.act("back");
        drawer(host, "Settings"); // Android's download manager takes the files once chosen
        host.act("click Use Android's download manager");
        host.act("back");
        drawer(host, "nav_iptv");
        host.act("click Downloadable");
        await("Movie");
        download("Movie");
        DownloadManager.Request request = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0); // the first request
        assertEquals(address("/movie.mp4"), shadowOf(request).getUri().toString());
        assertEquals("movie.mp4", shadowOf(request).getDestination().getLastPathSegment()); // into the public Downloads folder
    }

    /** Picks ITEM from the first completed row's menu. */
    private void rowMenu(String item) throws Exception {
        rowMenu("clip.m3u8", item);
    }

    /** Picks ITEM from the menu of FILE's completed row. */
    private void rowMenu(String file, String item) throws Exception {
        inRow(file, R.id.download_complete_overflow_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (item.contentEquals(popup.getMenu().getItem(i).getTitle())) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        }
    }

    /** The list's row that shows KEY. */
    private View row(String key) {
        View row = host.find(key);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Clicks the view BUTTON in FILE's row. */
    private void inRow(String file, int button) throws Exception {
        row(file).findViewById(button).performClick();
        host.settle();
    }
}
