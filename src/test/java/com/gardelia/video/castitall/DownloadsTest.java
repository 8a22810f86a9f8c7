package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gardelia.video.castitall.host.AppHost;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** J15: downloads started from a list, written to the chosen folder and listed completed or failed in the Downloads screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the whole drawer is laid out
public class DownloadsTest {
    private static final byte[] VIDEO = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
    private static final byte[] MOVIE = new byte[100000];
    private HttpServer server;
    private AppHost host;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            byte[] b = path.endsWith(".m3u") ? ("#EXTM3U\n#EXTINF:-1,Clip\n" + address("/clip.m3u8") + "\n#EXTINF:-1,Gone\n" + address("/gone.m3u8") + "\n#EXTINF:-1,Movie\n" + address("/movie.mp4") + "\n").getBytes(StandardCharsets.UTF_8)
                    : path.equals("/clip.m3u8") ? VIDEO : path.equals("/movie.mp4") ? MOVIE : null;
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on Wi-Fi
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String address(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void drawer(String item) throws Exception {
        ((DrawerLayout) host.current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false); // views are not drawn here, so no animation
        shadowOf(Looper.getMainLooper()).idle();
        host.act("click " + item);
    }

    /** Downloads and the database answer on their own threads: runs the looper until KEY shows. */
    private View await(String key) throws Exception {
        for (int i = 0; i < 750 && host.find(key) == null; i++) {
            Thread.sleep(20);
            host.settle();
        }
        return host.find(key);
    }

    private void openList() throws Exception {
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref.intro.shown", true);
        host = new AppHost();
        host.start();
        host.act("click Close");
        drawer("nav_iptv");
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
        host.act("click " + channel);
        await("Download");
        host.act("click Download");
        host.act("click Yes");
        if (host.find("Playlist file") != null) host.act("click Playlist file"); // an HLS stream: the playlist itself, or a .ts through the local server
        host.act("click Download"); // into the public Downloads folder, where the chooser opens
    }

    @Test
    public void streamsFromAListAreDownloadedIntoTheChosenFolderAndListedCompletedOrFailed() throws Exception {
        // Android binds the app to FileDownloader's declared service: the host's part, done here
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        openList();
        download("Clip");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.m3u8");
        for (int i = 0; i < 750 && saved.length() < VIDEO.length; i++) { Thread.sleep(20); host.settle(); }
        assertEquals(VIDEO.length, saved.length());
        download("Clip"); // again: the file exists, so nothing is overwritten and the chooser comes back
        assertNotNull(host.find("File exists"));
        host.act("click Close");
        assertEquals("clip.m3u8", ((TextView) host.find("filename")).getText().toString());
        host.act("click Cancel");
        download("Movie"); // a plain file: fetched through the local server's proxy
        File movie = new File(saved.getParent(), "movie.mp4");
        for (int i = 0; i < 750 && movie.length() < MOVIE.length; i++) { Thread.sleep(20); host.settle(); }
        assertEquals(MOVIE.length, movie.length());
        download("Gone"); // answers 404: retried, then failed
        host.act("back");
        drawer("nav_downloads");
        assertNotNull(await("Completed"));
        assertNotNull(await("Failed"));
        assertNotNull(host.find("clip.m3u8"));
        assertNotNull(host.find("gone.m3u8"));
        assertNotNull(host.find("download_retry"));
    }
}
