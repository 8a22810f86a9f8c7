package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.gardelia.video.castitall.ListScreens.drawer;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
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
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.AppDialog;
import unnamed.DialogAction;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.gardelia.video.castitall.db.PlaylistDao;
import com.gardelia.video.castitall.queue.Playlist;
import com.gardelia.video.castitall.queue.PlaylistItem;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;


/** J10: videos added to a playlist from a list; the Playlists screen and a playlist's items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the whole drawer is laid out
public class PlaylistsTest {
    private static final String M3U = "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1/one.mp4\n#EXTINF:-1,Two\nhttp://127.0.0.1/two.mp4\n";
    private HttpServer server;
    private AppHost host;

    @Before
    public void serve() throws Exception {
        java.lang.reflect.Field db = CastItAllApplication.class.getDeclaredField("appDb");
        db.setAccessible(true);
        db.set(null, null); // each test's application gets its own playlists database
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tv.m3u", x -> {
            byte[] b = M3U.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Room and the IO scheduler answer on their own threads: runs the looper until KEY shows. */
    private View await(String key) throws Exception {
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
        return ((TextView) items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.videoTitle)).getText().toString();
    }

    private void popup(String item) throws Exception {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (item.contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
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
        popup("Rename");
        input("Evening");
        assertNotNull(await("Evening"));
        host.act("click add_list");
        assertFalse("no playlist without a name", ((AppDialog) host.dialog()).getButton(DialogAction.POSITIVE).isEnabled());
        input("Spare");
        await("Spare");
        ((View) host.find("Spare").getParent()).findViewById(R.id.playlists_item_more).performClick();
        popup("Delete");
        host.act("click Delete");
        for (int i = 0; i < 50 && host.find("Spare") != null; i++) { Thread.sleep(20); host.settle(); }
        assertNull(host.find("Spare"));

        host.act("click Evening");
        await("Two");
        RecyclerView items = host.current().findViewById(R.id.itemsRecycler);
        PlaylistItemsActivity.QueueAdapter adapter = (PlaylistItemsActivity.QueueAdapter) items.getAdapter();
        PlaylistItemsActivity.QueueAdapter.QueueItemTouchCallback drag = adapter.new QueueItemTouchCallback();
        drag.onMove(items, items.findViewHolderForAdapterPosition(0), items.findViewHolderForAdapterPosition(1));
        drag.clearView(items, items.findViewHolderForAdapterPosition(0));
        for (int i = 0; i < 50 && !"Two".equals(adapter.getCurrentList().get(0).getTitle()); i++) { Thread.sleep(20); host.settle(); }
        assertEquals("Two", title(items, 0));
        drag.onSwiped(items.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        for (int i = 0; i < 50 && adapter.getItemCount() > 1; i++) { Thread.sleep(20); host.settle(); }
        assertEquals(1, adapter.getItemCount());
        assertEquals("One", title(items, 0));
    }

    private static <T> T off(Callable<T> task) throws Exception { // Room refuses the main thread
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    private static PlaylistItem item(long playlist, String title) {
        return new PlaylistItem(playlist, title, -1, "http://127.0.0.1/" + title + ".mp4", null, false, null, null, null, null, null, null, 0L, 0L, 0L);
    }

    @Test
    public void itemsAreNumberedInOrderAndNextAndPreviousFollowTheirPositions() throws Exception {
        PlaylistDao dao = CastItAllApplication.getHistoryDao();
        long id = off(() -> dao.insertPlaylist(new Playlist("P", 0L, false, 0L, 0L)));
        off(() -> { dao.appendItems(Arrays.asList(item(id, "a"), item(id, "b"))); dao.appendItems(Arrays.asList(item(id, "c"))); return null; });
        PlaylistItem a = off(() -> dao.getNextItemOrDefault(id, -1L));
        PlaylistItem b = off(() -> dao.getNextItemOrDefault(id, a.getId()));
        PlaylistItem c = off(() -> dao.getNextItemOrDefault(id, b.getId()));
        assertEquals(Arrays.asList("a", "b", "c", 0, 1, 2), Arrays.asList(a.getTitle(), b.getTitle(), c.getTitle(), a.getPosition(), b.getPosition(), c.getPosition()));
        assertNull(off(() -> dao.getNextItemOrDefault(id, c.getId())));
        assertEquals("b", off(() -> dao.getNextItemOrNull(id, c.getId())).getTitle()); // previous
        assertNull(off(() -> dao.getNextItemOrNull(id, a.getId())));
        assertEquals(3, off(() -> dao.getItemsRange(id, 0, 2)).size());
        off(() -> { dao.removeItem(b.getId()); return null; });
        assertEquals("c", off(() -> dao.getNextItemOrDefault(id, a.getId())).getTitle());
    }

    @Test
    public void aFinishedItemMovesTheQueueOnAndIsRemovedWhenTheListSaysSo() throws Exception {
        PlaylistDao dao = CastItAllApplication.getHistoryDao();
        long id = off(() -> dao.insertPlaylist(new Playlist("P", 0L, false, 0L, 0L)));
        off(() -> { dao.setPlaylistShuffle(id, true); dao.appendItems(Arrays.asList(item(id, "a"), item(id, "b"))); return null; });
        assertTrue(off(() -> dao.getPlaylistById(id)).getAutoRemovePlayed()); // "remove when played"
        PlaylistItem a = off(() -> dao.getNextItemOrDefault(id, -1L));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> QueueHelper.INSTANCE.setPlayListToPlay(a, cont));
        PlaybackController controller = PlaybackController.getInstance((PlaybackControl) null);
        controller.setMediaInfo(new MediaInfo(a.getVideoAddress(), "video/mp4", MediaInfo.MediaType.VIDEO, "a", null));
        QueueHelper.INSTANCE.onPlayStateChanged(MediaControl.PlayStateStatus.Finished); // still pending: ignored
        QueueHelper.INSTANCE.onPlayStateChanged(MediaControl.PlayStateStatus.Playing); // confirms a
        QueueHelper.INSTANCE.onPlayStateChanged(MediaControl.PlayStateStatus.Finished);
        for (int i = 0; i < 100 && off(() -> dao.getItemByIdInPlaylist(id, a.getId())) != null; i++) Thread.sleep(20);
        assertNull("the played item is removed", off(() -> dao.getItemByIdInPlaylist(id, a.getId())));

        PlaylistItem b = off(() -> dao.getNextItemOrDefault(id, -1L)); // b was loaded and is pending: its Playing confirms it
        controller.setMediaInfo(new MediaInfo(b.getVideoAddress(), "video/mp4", MediaInfo.MediaType.VIDEO, "b", null));
        QueueHelper.INSTANCE.onPlayStateChanged(MediaControl.PlayStateStatus.Playing);
        QueueHelper.INSTANCE.onPlayStateChanged(MediaControl.PlayStateStatus.Finished);
        for (int i = 0; i < 100 && off(() -> dao.getItemByIdInPlaylist(id, b.getId())) != null; i++) Thread.sleep(20);
        assertNull(off(() -> dao.getItemByIdInPlaylist(id, b.getId())));
    }
}
