/*
 * Drives the app in a Robolectric host against a WebReceiverStandIn, which records each command
 * the app sends to it, and asserts mostly on those recorded commands. The subtitle test writes a
 * one-cue SubRip file into Downloads and picks it in the player. It then reads back the WebVTT the
 * app serves through StreamServer, and styles, shifts and removes the subtitle. The queue test
 * seeds a playlist through the DAO off the main thread, plays its first row with playFirst, and
 * has the receiver report the end. It expects the next item to load and the finished one to be
 * deleted. The static helpers keep no test state, and tearDown disconnects the shared
 * PlaybackController.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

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

import com.gardelia.video.castitall.db.PlaylistDao;
import com.gardelia.video.castitall.queue.Playlist;
import com.gardelia.video.castitall.queue.PlaylistItem;


/** Subtitles and the queue on the web receiver: subtitles chosen in the player, and the queue moving on as the TV finishes (the slideshow: SlideshowTest). */
@RunWith(RobolectricTestRunner.class)
public class OnDeviceTest {
    /**
     * Set once a test has a device connected; stays null when a test fails before that.
     */
    private WebReceiverStandIn receiver;

    @After
    public void tearDown() {
        // Guarded because a test that failed before connecting leaves no receiver to stop.
        if (receiver != null) receiver.stop();
        // The controller comes from getInstance and is not rebuilt per test, so disconnecting here
        // keeps the next test from starting with a device attached.
        PlaybackController.getInstance(null).disconnect();
        // Runs the main-looper work the disconnect posted, so none of it spills into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject last(String name) {
        JSONObject found = null;
        // The loop keeps overwriting found, so the latest match wins: after two subtitlesSet
        // commands it returns the second, and with no match it returns null.
        for (JSONObject c : receiver.commands) if (name.equals(c.optString("cmd"))) found = c;
        return found;
    }

    /** The address of the last video the device was told to load. */
    static String loaded(WebReceiverStandIn receiver) {
        // Starts empty rather than null, so callers can test contains(...) before any loadMedia
        // arrives and simply get false.
        String url = "";
        for (JSONObject c : receiver.commands) if ("loadMedia".equals(c.optString("cmd"))) url = c.optString("url");
        return url;
    }

    private static String fetch(String url) throws Exception {
        URL u = new URL(url);
        // Only the path of the given address is kept and fetched from the local StreamServer with
        // no proxy, so an address handed to the device is read back here whatever host it names.
        try (InputStream in = new URL(StreamServer.getLocalUrl() + u.getFile()).openConnection(java.net.Proxy.NO_PROXY).getInputStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes it throw instead.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void aSubtitleChosenInThePlayerIsLoadedStyledShiftedAndRemovedOnTheDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File srt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "film.srt");
        srt.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(srt)) {
            // One cue from 1.000 s to 2.500 s; the WebVTT check below expects it as 00:01.000 -->
            // 00:02.500.
            out.write("1\n00:00:01,000 --> 00:00:02,500\nHello\n\n".getBytes("UTF-8"));
        }
        AppHost host = new AppHost();
        // castVideo returns with a video on the receiver; the mini controller's expand arrow then
        // opens the full player.
        receiver = RemoteControlTest.castVideo(host);
        host.act("click mini_expand_arrow");
        assertEquals(PlayingActivity.class, host.current().getClass());

        host.act("click subtitles_view");
        host.act("click find_subtitles_file");
        host.act("click film.srt");
        // Both the subtitle load and its style must reach the device before the served file is
        // read.
        RemoteControlTest.await(host, () -> last("subtitlesSet") != null && last("subtitlesStyleSet") != null);
        String vtt = fetch(last("subtitlesSet").optString("url"));
        // The hour field is dropped and the comma becomes a dot in the converted cue; the message
        // argument prints the whole file when this fails.
        assertTrue(vtt, vtt.startsWith("WEBVTT") && vtt.contains("00:01.000 --> 00:02.500"));
        // A device that asks for a generated subtitle address gets the one playing.
        assertEquals(vtt, fetch(StreamServer.getLocalUrl() + "/subtitle/a1b2c/gensubtitle.vtt"));

        host.act("click subtitles_view");
        host.act("click subtitle_style");
        host.act("click bold_text");
        // Each style change is sent as a new subtitlesStyleSet, so last(...) sees the bold one.
        RemoteControlTest.await(host, () -> "bold".equals(last("subtitlesStyleSet").optString("textStyle")));
        host.act("back");

        host.act("click subtitles_view");
        host.act("click subtitle_timing");
        host.act("click add_selector");
        // One tap of add shifts the timing by one second: the subtitle address is sent again with
        // t=1000, and the text the receiver fetched shows the cue moved from 00:01.000 -->
        // 00:02.500 to 00:02.000 --> 00:03.500.
        RemoteControlTest.await(host, () -> last("subtitlesSet").optString("url").contains("t=1000"));
        RemoteControlTest.await(host, () -> receiver.subtitles != null && receiver.subtitles.contains("00:02.000 --> 00:03.500")); // as the TV got it
        host.act("back");

        host.act("click subtitles_view");
        host.act("click no_subtitles");
        RemoteControlTest.await(host, () -> last("subtitlesStop") != null);
    }

    /**
     * Runs the task on a new single-thread executor and blocks on get(), so the caller sees its
     * result, or an ExecutionException wrapping its failure.
     */
    static <T> T off(java.util.concurrent.Callable<T> task) throws Exception { // Room refuses the main thread
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(task).get();
    }

    static PlaylistItem item(long playlist, String title, String extension) {
        // The address ends in title plus extension, so loaded(receiver).contains(title) tells
        // which item the device received.
        return new PlaylistItem(playlist, title, -1, "http://127.0.0.1:9/" + title + extension, null, false, null, null, null, null, null, null, 0L, 0L, 0L);
    }

    /** A playlist "Evening" of these items (the queue is premium-only: paid, set by the test). */
    static Playlist playlist(boolean removeWhenPlayed, String extension, String... titles) throws Exception {
        ((CastItAllApplication) RuntimeEnvironment.getApplication()).premiumFlag = true;
        PlaylistDao dao = CastItAllApplication.getHistoryDao();
        Playlist list = new Playlist("Evening", 0L, removeWhenPlayed, 0L, 0L);
        // The playlist is inserted first because each item needs its row id as its playlist key.
        long id = off(() -> dao.insertPlaylist(list));
        list.setId(id);
        java.util.List<PlaylistItem> items = new java.util.ArrayList<>();
        for (String title : titles) items.add(item(id, title, extension));
        // A Callable must return a value, so the void append returns null.
        off(() -> { dao.appendItems(items); return null; });
        return list;
    }

    /** From the start: the web receiver connected, then the playlist opened from the drawer's Playlists and its first row played. */
    static WebReceiverStandIn playFirst(AppHost host) throws Exception {
        // Starts with no device and connects the web receiver, so the playlist plays through the
        // normal connect path.
        ConnectTest.startDisconnected(host);
        WebReceiverStandIn receiver = RemoteControlTest.connectWebReceiver(host);
        ListScreens.drawer(host, "nav_playlist");
        RemoteControlTest.await(host, () -> host.find("Evening") != null);
        host.act("click Evening");
        // Rows load asynchronously; waiting for the second row makes sure the list is filled
        // before first is clicked.
        RemoteControlTest.await(host, () -> host.find("second") != null);
        host.act("click first");
        RemoteControlTest.await(host, () -> loaded(receiver).contains("first"));
        return receiver;
    }

    @Test
    public void aPlaylistPlayedFromItsScreenMovesOnWhenTheDeviceFinishesAnItem() throws Exception {
        Playlist list = playlist(true, ".mp4", "first", "second", "third"); // "remove when played"
        PlaylistDao dao = CastItAllApplication.getHistoryDao();
        long id = list.getId();
        // Read before playback so its id is still known after the row is deleted.
        PlaylistItem first = off(() -> dao.getNextItemOrDefault(id, -1L));
        AppHost host = new AppHost();
        receiver = playFirst(host);
        RemoteControlTest.await(host, PlaybackController.getInstance(null)::isPlayingState); // the device's Playing confirms the item
        // The receiver reports the item as ended, which should make the app load the next queued
        // item.
        receiver.finish();
        RemoteControlTest.await(host, () -> loaded(receiver).contains("second"));
        // The lookup of a deleted row returns null.
        assertNull("the played item is removed", off(() -> dao.getItemByIdInPlaylist(id, first.getId())));

        // The player's next and previous buttons walk the queue.
        RemoteControlTest.await(host, () -> host.current() instanceof PlayingActivity); // it opens once the device plays, later under load
        // The controls are awaited before each click because the player opens only after the
        // device plays.
        RemoteControlTest.await(host, () -> host.find("next") != null);
        host.act("click next");
        RemoteControlTest.await(host, () -> loaded(receiver).contains("third"));
        RemoteControlTest.await(host, () -> host.find("previous") != null);
        host.act("click previous");
        // From second, next loads third; previous then returns to second, so a skipped item stays
        // queued while only the finished first was removed.
        RemoteControlTest.await(host, () -> loaded(receiver).contains("second"));
    }
}
