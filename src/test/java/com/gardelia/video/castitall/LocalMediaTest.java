/*
 * Tests the local media screen against files written to Robolectric's external storage.
 * openWithMedia points the phone.media.dir property at that storage, places two videos, a folder,
 * an image and a track, opens the screen from the drawer and answers the storage permission
 * prompt. titles walks one pager tab's view tree and collects its visible video_title texts in
 * tree order, and the tests compare that list after each sort or search. The cast test connects a
 * web receiver through RemoteControlTest and fetches the address it was sent; itemsOf reads the
 * Room playlist tables from a worker thread until a count shows.
 */
package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gardelia.video.castitall.db.PlaylistDao;
import com.gardelia.video.castitall.host.AppHost;
import com.gardelia.video.castitall.local.LocalActivity;
import com.gardelia.video.castitall.local.LocalAudioFragment;
import com.gardelia.video.castitall.local.LocalExplorerFragment;
import com.gardelia.video.castitall.local.LocalImagesFragment;
import com.gardelia.video.castitall.local.LocalVideosFragment;
import com.gardelia.video.castitall.queue.Playlist;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppDialog;
import unnamed.StreamServer;
import unnamed.WebReceiverStandIn;

/** Local media from the drawer: explorer, videos, images and audio tabs, sort, search, add all, cast. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    /** A file of the given size on the device's storage, where the host's media store finds it. */
    private static void place(String folder, String name, int size, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File f = new File(dir, name);
        // The file holds size zero bytes; only its length matters to a sort by size.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // setLastModified takes milliseconds while modified is in seconds, so 2000 becomes
        // 2,000,000 ms.
        f.setLastModified(modified * 1000);
    }

    /** Local media from the drawer, its storage permission asked; allowed when PERMITTED. */
    static AppHost openWithMedia(boolean permitted) throws Exception {
        System.setProperty("phone.media.dir", Environment.getExternalStorageDirectory().getPath()); // the phone's media: its storage
        // beach.mp4 is larger and older than Alps.mp4, so sorts by name, by size and by date each
        // give a different order.
        place("Movies", "beach.mp4", 300, 2000);
        place("Movies", "Alps.mp4", 100, 3000);
        new File(Environment.getExternalStorageDirectory(), "Movies/trips").mkdir();
        place("Pictures", "cat.jpg", 50, 1000);
        place("Music", "song.mp3", 70, 1000);
        AppHost host = new AppHost();
        browser(host);
        drawer(host, "Videos on this phone");
        assertEquals(LocalActivity.class, host.current().getClass());
        // The host records permission requests in its screen text, and the test goes on only if
        // the write permission was asked for.
        assertTrue(host.screen().contains("permission asked: " + Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (permitted) host.act("allow");
        return host;
    }

    /**
     * Indexes follow the pager's tabs, so titles(host, 1) reads Videos and titles(host, 3) reads
     * Audio.
     */
    private static final List<Class<?>> TABS = List.of(LocalExplorerFragment.class, LocalVideosFragment.class,
            LocalImagesFragment.class, LocalAudioFragment.class);

    /** The titles shown in one tab of the pager, top to bottom. */
    private static List<String> titles(AppHost host, int tab) {
        List<String> out = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            // A fragment is collected only if its class is exactly the tab's class.
            if (f.getClass() == TABS.get(tab)) collect(f.getView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree, so none of its children are collected.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == R.id.video_title) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void theTabsListTheDevicesMediaSortSearchAddAllAndCast() throws Exception {
        AppHost host = openWithMedia(true);
        // subList(1, 4) skips the first title and checks the three folders that follow, in name
        // order.
        assertEquals(List.of("Movies", "Music", "Pictures"), titles(host, 0).subList(1, 4));
        host.act("click Movies");
        // Inside Movies the folder trips comes before the files, and the files follow by name.
        assertEquals(List.of("trips", "Alps.mp4", "beach.mp4"), titles(host, 0).subList(1, 4));

        host.act("click Videos");
        assertEquals(List.of("Alps.mp4", "beach.mp4"), titles(host, 1)); // by name
        host.act("click sort");
        host.act("click sort_by_size");
        host.act("click sort_descending");
        host.act("click OK");
        // Size descending puts beach.mp4, at 300 bytes, above Alps.mp4, at 100.
        assertEquals(List.of("beach.mp4", "Alps.mp4"), titles(host, 1));
        host.act("click search_button");
        host.act("type search_src_text alp");
        assertEquals(List.of("Alps.mp4"), titles(host, 1));
        // Clearing the query brings the full list back for the steps after it.
        host.act("type search_src_text ");

        host.act("click Images");
        assertEquals("cat.jpg", text(host, "image_name"));
        host.act("click Audio");
        assertNull(host.find("noItemsFound"));
        assertEquals(List.of("song.mp3"), titles(host, 3));

        host.act("click Files");
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null); // Room refuses the main thread
        // premium(true) sets the application's premium flag before Add all.
        premium(true);
        host.act("click Add all");
        host.act("click Yes");
        // Room now works off the main thread, so the Create playlist choice appears only after
        // polling.
        waitFor(host, "Create playlist");
        host.act("click Create playlist");
        ((AppDialog) host.dialog()).getInputField().setText("From the phone");
        host.act("click OK");
        assertEquals(2, itemsOf("From the phone")); // the two videos, not the folder

        host.act("click Videos");
        host.act("click local_videos_item_layout");
        assertNotNull("no device: the not-connected dialog", host.find("connect"));
    }

    /** Casting from here: a video on the phone reaches the TV as the app server's /file/ address, which serves the file. */
    @Test
    public void aVideoOnThePhoneIsCastAsTheServersFileAddress() throws Exception {
        AppHost host = openWithMedia(true);
        // The receiver logs each command it gets; the host now has a device to cast to.
        WebReceiverStandIn receiver = RemoteControlTest.connectWebReceiver(host);
        try {
            host.act("click Videos");
            host.act("click local_videos_item_layout"); // Alps.mp4, 100 bytes
            RemoteControlTest.await(host, () -> receiver.names().contains("loadMedia"));
            // The url field of the first loadMedia command holds the address the TV will fetch.
            String url = receiver.commands.stream().filter(c -> "loadMedia".equals(c.optString("cmd"))).findFirst().get().optString("url");
            assertTrue(url, url.startsWith(StreamServer.getServerUrl() + "/file/"));
            // Fetching that address returns the 100 bytes written for Alps.mp4, so the /file/
            // address serves the real file.
            try (InputStream in = new URL(url).openStream()) {
                assertEquals(100, in.readAllBytes().length);
            }
        } finally {
            receiver.stop();
            PlaybackController.getInstance(null).disconnect(); // the controller is process-wide: no device is left for the next test
            host.settle();
        }
    }

    @Test
    public void theExplorerGoesIntoFoldersAndBackAndByDateMixesFoldersAndFiles() throws Exception {
        AppPrefs.putInt(RuntimeEnvironment.getApplication(), "sort.sortby", 1); // by date, oldest first
        AppHost host = openWithMedia(true);
        place("Movies/trips", "notes.txt", 10, 1000);
        host.act("click Movies");
        // With oldest first, beach.mp4 (second 2000) comes before Alps.mp4 (second 3000), and
        // trips, made during this run, comes last.
        assertEquals(List.of("beach.mp4", "Alps.mp4", "trips"), titles(host, 0).subList(1, 4));
        host.act("click trips");
        assertEquals(List.of("notes.txt"), titles(host, 0).subList(1, 2)); // a file that isn't media, below the way up
        // Each back climbs one folder: first to Movies, in the same order, then to the top level.
        host.act("back");
        assertEquals(List.of("beach.mp4", "Alps.mp4", "trips"), titles(host, 0).subList(1, 4));
        host.act("back");
        assertTrue(titles(host, 0).containsAll(List.of("Movies", "Music", "Pictures")));
    }

    @Test
    public void withoutStoragePermissionThePermissionViewShows() throws Exception {
        AppHost host = openWithMedia(false);
        host.act("deny"); // refused once: the app explains why it asks
        assertNotNull(host.find("Ask again"));
        host.act("click Cancel");
        // After Cancel the no-permission view shows and no folder is listed.
        assertNotNull(host.find("local_media_no_permission"));
        assertNull(host.find("Movies"));
    }

    private static View waitFor(AppHost host, String text) throws Exception {
        // Polls up to 100 times, 20 ms apart, for about two seconds, settling the host each round;
        // the return is null if the text never shows.
        for (int i = 0; i < 100 && host.find(text) == null; i++) {
            Thread.sleep(20);
            host.settle();
        }
        return host.find(text);
    }

    /** How many items the playlist of that title holds (Room answers off the main thread). */
    private static int itemsOf(String title) throws Exception {
        // The one-element array lets the reader thread hand back the count; -1 means no playlist
        // with that title has been found yet.
        int[] count = {-1};
        // The loop retries while the count is below 1, so a playlist found still empty is read
        // again in the next round.
        for (int i = 0; i < 100 && count[0] < 1; i++) {
            Thread reader = new Thread(() -> {
                PlaylistDao dao = CastItAllApplication.getHistoryDao();
                // Only ids 1 to 49 are checked, and if several playlists share the title, the last
                // match wins.
                for (long id = 1; id < 50; id++) {
                    Playlist p = dao.getPlaylistById(id);
                    if (p != null && title.equals(p.getTitle())) count[0] = dao.getItemsRange(id, 0, 50).size(); // positions 0 to 50
                }
            });
            reader.start();
            // join makes the reader's write visible here before the count is checked.
            reader.join();
            Thread.sleep(20);
            // Idling the main looper runs whatever the app posted there between tries.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return count[0];
    }
}
