package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.gardelia.video.castitall.host.AppHost;
import unnamed.WebReceiverStandIn;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlayingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import unnamed.StreamServer;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.db.PlaylistDao;
import com.gardelia.video.castitall.queue.Playlist;
import com.gardelia.video.castitall.queue.PlaylistItem;
import com.gardelia.video.castitall.queue.PlaylistItemsActivity;

import java.util.Arrays;

/** J9 and J10 on the web receiver: subtitles chosen in the player, and the queue moving on as the TV finishes. */
@RunWith(RobolectricTestRunner.class)
public class OnDeviceTest {
    private WebReceiverStandIn receiver;

    @After
    public void tearDown() {
        if (receiver != null) receiver.stop();
        PlaybackController.getInstance(null).disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject last(String name) {
        JSONObject found = null;
        for (JSONObject c : receiver.commands) if (name.equals(c.optString("cmd"))) found = c;
        return found;
    }

    /** The address of the last video the device was told to load. */
    private String loaded() {
        return last("loadMedia") == null ? "" : last("loadMedia").optString("url");
    }

    private static String fetch(String url) throws Exception {
        URL u = new URL(url);
        try (InputStream in = new URL(StreamServer.getLocalUrl() + u.getFile()).openConnection(java.net.Proxy.NO_PROXY).getInputStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void aSubtitleChosenInThePlayerIsLoadedStyledShiftedAndRemovedOnTheDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File srt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "film.srt");
        srt.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write("1\n00:00:01,000 --> 00:00:02,500\nHello\n\n".getBytes("UTF-8"));
        }
        AppHost host = new AppHost();
        receiver = RemoteControlTest.castVideo(host);
        host.act("click mini_expand_arrow");
        assertEquals(PlayingActivity.class, host.current().getClass());

        host.act("click subtitles_view");
        host.act("click find_subtitles_file");
        host.act("click film.srt");
        RemoteControlTest.await(host, () -> last("subtitlesSet") != null && last("subtitlesStyleSet") != null);
        String vtt = fetch(last("subtitlesSet").optString("url"));
        assertTrue(vtt, vtt.startsWith("WEBVTT") && vtt.contains("00:01.000 --> 00:02.500"));

        host.act("click subtitles_view");
        host.act("click subtitle_style");
        host.act("click bold_text");
        RemoteControlTest.await(host, () -> "bold".equals(last("subtitlesStyleSet").optString("textStyle")));
        host.act("back");

        host.act("click subtitles_view");
        host.act("click subtitle_timing");
        host.act("click add_selector");
        RemoteControlTest.await(host, () -> last("subtitlesSet").optString("url").contains("t=1000"));
        assertTrue(fetch(last("subtitlesSet").optString("url")).contains("00:02.000 --> 00:03.500"));
        host.act("back");

        host.act("click subtitles_view");
        host.act("click no_subtitles");
        RemoteControlTest.await(host, () -> last("subtitlesStop") != null);
    }

    private static <T> T off(java.util.concurrent.Callable<T> task) throws Exception { // Room refuses the main thread
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(task).get();
    }

    private static PlaylistItem item(long playlist, String title) {
        return new PlaylistItem(playlist, title, -1, "http://127.0.0.1:9/" + title + ".mp4", null, false, null, null, null, null, null, null, 0L, 0L, 0L);
    }

    @Test
    public void aPlaylistPlayedFromItsScreenMovesOnWhenTheDeviceFinishesAnItem() throws Exception {
        java.lang.reflect.Field db = CastItAllApplication.class.getDeclaredField("appDb");
        db.setAccessible(true);
        db.set(null, null); // this application's own playlists database
        ((CastItAllApplication) RuntimeEnvironment.getApplication()).premiumFlag = true; // the queue is premium-only: paid, set by the test
        PlaylistDao dao = CastItAllApplication.getHistoryDao();
        Playlist list = new Playlist("Evening", 0L, true, 0L, 0L); // "remove when played"
        long id = off(() -> dao.insertPlaylist(list));
        list.setId(id);
        off(() -> { dao.appendItems(Arrays.asList(item(id, "first"), item(id, "second"), item(id, "third"))); return null; });
        PlaylistItem first = off(() -> dao.getNextItemOrDefault(id, -1L));
        AppHost host = new AppHost();
        ConnectTest.startDisconnected(host);
        PlaybackController pc = PlaybackController.getInstance(null);
        for (ConnectableDevice d : pc.getDiscoveryManager().getAllDevices().values()) {
            if (pc.isWebReceiver(d)) d.connect();
        }
        receiver = new WebReceiverStandIn(StreamServer::getPort);
        RemoteControlTest.await(host, pc::isDeviceConnected);
        host.current().startActivity(PlaylistItemsActivity.Companion.createIntent(host.current(), list));
        RemoteControlTest.await(host, () -> host.find("second") != null);
        RecyclerView items = host.current().findViewById(R.id.itemsRecycler);
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.playlistItemLayout).performClick();
        RemoteControlTest.await(host, () -> loaded().contains("first"));
        Thread.sleep(500); // the device's Playing confirms the item
        host.settle();
        receiver.finish();
        RemoteControlTest.await(host, () -> loaded().contains("second"));
        assertNull("the played item is removed", off(() -> dao.getItemByIdInPlaylist(id, first.getId())));

        // The player's next and previous buttons walk the queue.
        assertEquals(PlayingActivity.class, host.current().getClass());
        RemoteControlTest.await(host, () -> host.find("next") != null);
        host.act("click next");
        RemoteControlTest.await(host, () -> loaded().contains("third"));
        RemoteControlTest.await(host, () -> host.find("previous") != null);
        host.act("click previous");
        RemoteControlTest.await(host, () -> loaded().contains("second"));
    }
}
