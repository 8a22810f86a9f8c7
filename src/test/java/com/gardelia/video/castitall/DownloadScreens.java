package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.drawer;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.host.AppHost;
import com.garvelin.utils.ads.GdprManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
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
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads as a user meets them: an IPTV list of a server's channels (a playlist, 404s, a slow plain file that goes through the local
 * proxy), a channel's Download with its choices, and the Downloads screen from the drawer. Each test class that downloads runs
 * in a JVM of its own (a new process): FileDownloader's process-wide state belongs to the application that first used it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp") // the whole drawer and settings list are laid out
abstract class DownloadScreens {
    static final byte[] VIDEO = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
    static final byte[] MOVIE = new byte[100000];
    static volatile boolean lateServed; // late.m3u8 answers 404 until set
    static volatile int resumedFrom; // the first byte of the movie's last ranged request
    static volatile boolean released; // the movie's whole answers send their last quarter once set
    static final AtomicInteger sending = new AtomicInteger(); // the movie's answers under way
    private HttpServer server;
    AppHost host;

    @Before
    public void serve() throws Exception {
        lateServed = false;
        released = false;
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

    /**
     * The movie in 5 kB parts, 0.1 s apart, from the asked range on; a whole answer holds its last quarter until released, so
     * that the user's pause comes before its end however late the row shows the download's progress.
     */
    private static void slowly(HttpExchange x) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        String[] r = (range == null ? "bytes=0-" : range).replaceAll("[^0-9-]", "").split("-", -1);
        int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? MOVIE.length : Integer.parseInt(r[1]) + 1;
        resumedFrom = from;
        if (range != null) x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + MOVIE.length);
        x.getResponseHeaders().set("ETag", "\"movie\""); // a fixed tag, as servers send (the proxy makes up one per answer otherwise)
        x.sendResponseHeaders(range == null ? 200 : 206, to - from);
        sending.incrementAndGet();
        try {
            for (int i = from; i < to; i += 5000) {
                while (from == 0 && i >= MOVIE.length * 3 / 4 && !released) Thread.sleep(100);
                x.getResponseBody().write(MOVIE, i, Math.min(5000, to - i));
                x.getResponseBody().flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // the server stops
        } finally {
            sending.decrementAndGet();
            x.close();
        }
    }

    String address(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Downloads and the database answer on their own threads: lets time pass, also on the main looper's clock, until DONE holds (15 s at most). */
    void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            host.settle();
        }
    }

    View await(String key) throws Exception {
        until(() -> host.find(key) != null);
        return host.find(key);
    }

    /** A later run's start: the browser (consent given on an earlier run). */
    void start() throws Exception {
        GdprManager.markGdprConsentDone(RuntimeEnvironment.getApplication());
        host = new AppHost();
        openBrowser(host);
    }

    /** The IPTV list of the server's channels, added from the drawer and opened. */
    void openList() throws Exception {
        String title = "Downloadable " + server.getAddress().getPort(); // the lists' database outlives a test: a title of its own
        drawer(host, "nav_iptv");
        host.act("click add_list_iptv");
        host.act("type server_address " + address("/tv.m3u"));
        host.act("type server_title " + title);
        host.act("click Save");
        await(title);
        host.act("click " + title);
        await("Clip");
    }

    /** The Downloads screen from the drawer, the list left behind. */
    void openDownloads() throws Exception {
        host.act("back");
        drawer(host, "nav_downloads");
    }

    /** Play on a channel with no device, then Download: the warning, the HLS choice, the folder chooser. */
    void download(String channel) throws Exception {
        ask(channel);
        choose();
    }

    void ask(String channel) throws Exception {
        host.act("click " + channel);
        await("Download");
        host.act("click Download");
        host.act("click Yes");
    }

    void choose() throws Exception {
        if (host.find("Playlist file") != null) host.act("click Playlist file"); // an HLS stream: the playlist itself, or a .ts through the local server
        host.act("click Download"); // into the public Downloads folder, where the chooser opens
    }

    /** The file NAME in the public Downloads folder, where the downloads go. */
    static File saved(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** Picks ITEM from clip.m3u8's completed row's menu. */
    void rowMenu(String item) throws Exception {
        rowMenu("clip.m3u8", item);
    }

    /** Picks ITEM from the menu of FILE's completed row. */
    void rowMenu(String file, String item) throws Exception {
        inRow(file, R.id.download_complete_overflow_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (item.contentEquals(popup.getMenu().getItem(i).getTitle())) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        }
    }

    /** The list's row that shows KEY. */
    View row(String key) {
        View row = host.find(key);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Clicks the view BUTTON in FILE's row. */
    void inRow(String file, int button) throws Exception {
        row(file).findViewById(button).performClick();
        host.settle();
    }
}
