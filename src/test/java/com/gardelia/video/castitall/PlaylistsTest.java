/*
 * Serves a two-entry M3U list from a local HttpServer, adds it as an IPTV list, and queues both
 * entries into a new playlist through the Add to playlist dialog. It then works the Playlists
 * screen: rename, a blank name refused, Play all on an empty playlist, and delete. Inside a
 * playlist it drags a row by its handle and swipes a row away. Database and IO answers come on
 * other threads, so each step polls with short sleeps and host.settle() until the expected view or
 * adapter state appears, capped by an iteration count.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.gardelia.video.castitall.ListScreens.drawer;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.host.AppHost;
import com.gardelia.video.castitall.queue.PlaylistItemsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppDialog;
import unnamed.DialogAction;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Videos added to a playlist from a list; the Playlists screen and a playlist's items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the whole drawer is laid out
public class PlaylistsTest {
    /**
     * Two entries whose titles, One and Two, become the rows clicked and asserted below.
     */
    private static final String M3U = "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1/one.mp4\n#EXTINF:-1,Two\nhttp://127.0.0.1/two.mp4\n";
    private HttpServer server;
    private AppHost host;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back with getAddress().getPort() when the
        // list address is typed.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tv.m3u", x -> {
            byte[] b = M3U.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is what sendResponseHeaders takes as the
            // body size.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Room and the IO scheduler answer on their own threads: runs the looper until KEY shows. */
    private View await(String key) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 s of sleeping, then returns the view or null; callers
        // assert on the result where it matters.
        for (int i = 0; i < 250 && host.find(key) == null; i++) {
            Thread.sleep(20);
            host.settle();
        }
        return host.find(key);
    }

    private void input(String text) throws Exception {
        ((AppDialog) host.dialog()).getInputField().setText(text);
        host.act("click OK");
    }

    private static String title(RecyclerView items, int position) {
        // Throws when the row at position is not laid out, since findViewHolderForAdapterPosition
        // then returns null.
        return ((TextView) items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.videoTitle)).getText().toString();
    }

    /** A finger pressed on the view, moved by (dx, dy) over the list in steps and lifted; the row then settles. */
    private void swipe(RecyclerView list, View at, float dx, float dy) throws Exception {
        int[] l = new int[2], v = new int[2];
        list.getLocationInWindow(l);
        at.getLocationInWindow(v);
        // Converted into the list's own coordinates, which its dispatchTouchEvent expects; x and y
        // are the centre of the touched view.
        float x = v[0] - l[0] + at.getWidth() / 2f, y = v[1] - l[1] + at.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart cover dx and dy in tenths, e.g. dy of 150 gives steps of 15 px, so
        // the gesture has intermediate points to follow.
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Advances the main looper by a second so the row's settling animation can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
    }

    @Test
    public void videosQueuedFromAListArePlaylistedRenamedReorderedAndRemoved() throws Exception {
        CastItAllApplication app = (CastItAllApplication) RuntimeEnvironment.getApplication();
        app.premiumFlag = true; // the queue is premium-only: paid, set by the test
        host = new AppHost();
        openBrowser(host);
        drawer(host, "nav_iptv");
        host.act("click add_list_iptv");
        host.act("type server_address http://127.0.0.1:" + server.getAddress().getPort() + "/tv.m3u");
        host.act("type server_title Queueable"); // the lists' database outlives a test: a title of its own
        host.act("click Save");
        await("Queueable");
        host.act("click Queueable");
        await("One");
        host.act("click One");
        await("Add to playlist");
        host.act("click Add to playlist");
        await("Create playlist");
        host.act("click Create playlist");
        // Creating the playlist from One's dialog also adds One to it; Two is then added to the
        // existing Queue.
        input("Queue");
        host.act("click Two");
        await("Add to playlist");
        host.act("click Add to playlist");
        await("Queue");
        host.act("click Queue");
        await("Added to queue");
        host.act("back");
        drawer(host, "nav_playlist");
        await("Queue");
        host.act("click playlists_item_more");
        host.act("menu Rename");
        input("Evening");
        assertNotNull(await("Evening"));
        host.act("click add_list");
        // With the name still empty the positive button stays disabled, so no unnamed playlist can
        // be confirmed.
        assertFalse("no playlist without a name", ((AppDialog) host.dialog()).getButton(DialogAction.POSITIVE).isEnabled());
        input("Spare");
        await("Spare");
        ((View) host.find("Spare").getParent()).findViewById(R.id.playlists_item_more).performClick();
        // Cleared so the loop below waits for a toast from Play all, not an earlier one.
        ShadowToast.reset();
        host.act("menu Play all"); // the next item is looked up in a transaction, off the main thread
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) { Thread.sleep(20); host.settle(); }
        assertEquals("This playlist has no items to play", ShadowToast.getTextOfLatestToast());
        ((View) host.find("Spare").getParent()).findViewById(R.id.playlists_item_more).performClick();
        host.act("menu Delete");
        host.act("click Delete");
        for (int i = 0; i < 50 && host.find("Spare") != null; i++) { Thread.sleep(20); host.settle(); }
        assertNull(host.find("Spare"));

        host.act("click Evening");
        await("Two");
        // The first row dragged by its handle below the second, then swiped away to the right.
        RecyclerView items = host.current().findViewById(R.id.itemsRecycler);
        PlaylistItemsActivity.QueueAdapter adapter = (PlaylistItemsActivity.QueueAdapter) items.getAdapter();
        View first = items.findViewHolderForAdapterPosition(0).itemView;
        // Dragged down by 1.5 row heights, after which Two is expected to lead the list.
        swipe(items, first.findViewById(R.id.dragHandle), 0, first.getHeight() * 1.5f);
        // Polls the adapter's list, which changes once the reorder is applied, before reading the
        // row's view.
        for (int i = 0; i < 50 && !"Two".equals(adapter.getCurrentList().get(0).getTitle()); i++) { Thread.sleep(20); host.settle(); }
        assertEquals("Two", title(items, 0));
        // A swipe right over 80% of the list width on Two, which was on top; the remaining row
        // must be One.
        swipe(items, items.findViewHolderForAdapterPosition(0).itemView, items.getWidth() * 0.8f, 0);
        for (int i = 0; i < 50 && adapter.getItemCount() > 1; i++) { Thread.sleep(20); host.settle(); }
        assertEquals(1, adapter.getItemCount());
        assertEquals("One", title(items, 0));
    }
}
