package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.connectsdk.core.MediaInfo;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.DbQueueItem;
import com.gardelia.video.castitall.host.AppHost;
import com.gardelia.video.castitall.recentvideos.RecentVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.AppDialog;

/** J14: played videos from the drawer: premium-gated actions, rename, download, remove, cast (not connected), clear. */
@RunWith(RobolectricTestRunner.class)
public class RecentVideosTest {
    @Test
    public void playedVideosAreRenamedRemovedCastAndCleared() throws Exception {
        com.garvelin.utils.ads.GdprManager.markGdprConsentDone(RuntimeEnvironment.getApplication()); // consent given on an earlier run
        AppHost host = new AppHost();
        browser(host);
        CastDatabase.savePlayHistory("Clip one", "http://example.com/one.mp4", "one.mp4", null, null, null,
                1000, 30000, 60000, "http://example.com/page", null, null, null, false);
        CastDatabase.savePlayHistory("Clip two", "http://example.com/two.mp4", "two.mp4", null, null, null,
                2000, 0, 0, null, null, null, null, false);
        drawer(host, "Recent videos");
        assertEquals(RecentVideosActivity.class, host.current().getClass());
        assertEquals("Clip two", text(host, "video_title")); // last played first
        assertEquals("00:30/01:00", text(host, "video_progress").substring(0, 11)); // Clip one's position

        host.act("click video_list_item_more");
        assertNotNull("unpaid: the premium prompt", host.find("premium_required_functionality"));
        host.act("click Close");

        premium(true);
        host.act("click video_list_item_more");
        popup(host, R.id.rename_video);
        ((AppDialog) host.dialog()).getInputField().setText("Renamed");
        host.act("click OK");
        assertEquals("Renamed", text(host, "video_title"));
        host.act("click video_list_item_more");
        popup(host, R.id.download);
        assertNotNull("J15 starts here: the download warning", host.find("always_do_this"));
        host.act("click No");

        host.act("click video_list_item_more");
        popup(host, R.id.remove_item);
        assertEquals("Clip one", text(host, "video_title"));
        assertEquals(1, CastDatabase.getPlayHistoryList().size());

        host.act("click video_list_item_layout");
        assertNotNull("no device: the not-connected dialog", host.find("connect"));
        host.act("back");

        host.act("click clear_all_recent_videos");
        assertNotNull(host.find("recent_empty"));
        assertNull(host.find("video_title"));
        assertEquals(0, CastDatabase.getPlayHistoryList().size());
    }

    @Test
    public void launchedMediaIsKeptInThePlayHistoryAndAReplayKeepsItsNewName() throws Exception {
        browser(new AppHost());
        CastItAllApplication app = (CastItAllApplication) RuntimeEnvironment.getApplication();
        MediaInfo clip = new MediaInfo("http://example.com/clip.mp4", "video/mp4", MediaInfo.MediaType.VIDEO, "Clip", null);
        app.onMediaReady(null, clip); // what the playback controller tells the app when a device has loaded the media
        List<DbQueueItem> played = CastDatabase.getPlayHistoryList();
        assertEquals(1, played.size());
        assertEquals("Clip", played.get(0).getTitle());

        CastDatabase.updateListTitle(played.get(0).getPosition(), "My clip");
        app.onMediaReady(null, clip);
        played = CastDatabase.getPlayHistoryList();
        assertEquals(1, played.size());
        assertEquals("My clip", played.get(0).getUserAgent()); // the list title slot
    }
}
