/*
 * Seeds the play history through CastDatabase and checks what the Recent videos screen shows and
 * does with it: order, progress text, the premium gate on the row menu, rename, download prompt,
 * remove, cast with no device, and clear all. Other tests play a video on a WebReceiverStandIn and
 * check the stopped position comes back as progress and as a resume offer. They also check that a
 * replay sends the stored agent and referrer, and that onMediaReady records a media once while
 * keeping a renamed title. Tests that connect a device stop the receiver and disconnect in
 * finally, since the controller outlives a test.
 */
package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import unnamed.WebReceiverStandIn;

import unnamed.AppDialog;

/** Played videos from the drawer: premium-gated actions, rename, download, remove, cast (not connected), clear. */
@RunWith(RobolectricTestRunner.class)
public class RecentVideosTest {
    @Test
    public void playedVideosAreRenamedRemovedCastAndCleared() throws Exception {
        com.garvelin.utils.ads.GdprManager.markGdprConsentDone(RuntimeEnvironment.getApplication()); // consent given on an earlier run
        AppHost host = new AppHost();
        browser(host);
        // Clip one's stored 30000 and 60000 show as 00:30/01:00 below; Clip two, saved after it,
        // is listed first.
        CastDatabase.savePlayHistory("Clip one", "http://example.com/one.mp4", "one.mp4", null, null, null,
                1000, 30000, 60000, "http://example.com/page", null, null, null, false);
        CastDatabase.savePlayHistory("Clip two", "http://example.com/two.mp4", "two.mp4", null, null, null,
                2000, 0, 0, null, null, null, null, false);
        drawer(host, "Recent videos");
        assertEquals(RecentVideosActivity.class, host.current().getClass());
        assertEquals("Clip two", text(host, "video_title")); // last played first
        assertEquals("00:30/01:00", text(host, "video_progress").substring(0, 11)); // Clip one's position

        // Premium is still off, so the row menu shows the premium prompt instead of its actions.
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
        // The download first asks with an always_do_this choice; No leaves the history unchanged.
        assertNotNull("the download warning", host.find("always_do_this"));
        host.act("click No");

        host.act("click video_list_item_more");
        // Removing the top row, Renamed, leaves Clip one alone, both on screen and in the
        // database.
        popup(host, R.id.remove_item);
        assertEquals("Clip one", text(host, "video_title"));
        assertEquals(1, CastDatabase.getPlayHistoryList().size());

        // No device is connected in this test, so tapping a row opens the not-connected dialog
        // instead of casting.
        host.act("click video_list_item_layout");
        assertNotNull("no device: the not-connected dialog", host.find("connect"));
        host.act("back");

        host.act("click clear_all_recent_videos");
        assertNotNull(host.find("recent_empty"));
        assertNull(host.find("video_title"));
        assertEquals(0, CastDatabase.getPlayHistoryList().size());
    }

    @Test
    public void aRowShowsTheTypeOfALinkWithAnAmpersandAfterTheExtensionAndTheHoursOfALongVideo() throws Exception {
        com.garvelin.utils.ads.GdprManager.markGdprConsentDone(RuntimeEnvironment.getApplication());
        AppHost host = new AppHost();
        browser(host);
        // The address goes on past .mp4 with &part=2, yet the type must read mp4; 13 and 14 hours
        // in milliseconds must print with hours, as 13:00:00/14:00:00.
        CastDatabase.savePlayHistory("Show", "http://example.com/show.mp4&part=2", "show.mp4", null, null, null,
                1000, 13 * 3600000L, 14 * 3600000L, null, null, null, null, false);
        drawer(host, "Recent videos");
        assertEquals("mp4", text(host, "video_type"));
        assertTrue(text(host, "video_progress"), text(host, "video_progress").startsWith("13:00:00/14:00:00"));
    }

    /** Where the TV stopped is kept, shown in Recent videos and offered when the video is played again. */
    @Test
    public void aVideoStoppedAtAPositionShowsItsProgressAndIsOfferedToResume() throws Exception {
        AppHost host = new AppHost();
        WebReceiverStandIn receiver = RemoteControlTest.castVideo(host);
        String video = RemoteControlTest.video();
        try {
            // Waits until the receiver's progress has been written to the history: at least 30000
            // and a 600000 ms length, which shows as 10:00 below.
            RemoteControlTest.await(host, () -> {
                DbQueueItem played = CastDatabase.getLatestPlayHistoryByUrl(video);
                return played != null && played.getId() >= 30000 && played.getUpdated() == 600000; // position and duration slots
            });
            host.act("click mini_controller_stop");
            // Stop is confirmed only when the controller leaves its playing state.
            RemoteControlTest.await(host, () -> !com.garvelin.cast.util.connectsdkhelper.control.PlaybackController.getInstance(null).isPlayingState());
            if (!(host.current() instanceof WebBrowser)) host.act("back"); // the player, when it had opened by itself
            drawer(host, "Recent videos");
            // The pattern allows any second from 30 to 39, since the exact stop moment varies.
            assertTrue(text(host, "video_progress"), text(host, "video_progress").matches("00:3\\d/10:00.*"));
            host.act("back");
            // Opened again in the browser.
            host.act("type address_bar " + video);
            host.act("enter address_bar");
            RemoteControlTest.await(host, () -> host.find("Resume playback") != null);
            assertTrue(text(host, "last_played_progress_label").matches("Played 00:3\\d of 10:00"));
            host.act("click last_played_play_button");
            // Two loadMedia commands in all: the first from castVideo, the second from the resume
            // button.
            RemoteControlTest.await(host, () -> receiver.commands.stream().filter(c -> "loadMedia".equals(c.optString("cmd"))).count() == 2);
        } finally {
            receiver.stop();
            com.garvelin.cast.util.connectsdkhelper.control.PlaybackController.getInstance(null).disconnect(); // no device is left for the next test
            host.settle();
        }
    }

    @Test
    public void aReplayFromTheListSendsTheStoredAgentAndReferrer() throws Exception {
        AppHost host = new AppHost();
        ConnectTest.startDisconnected(host);
        WebReceiverStandIn receiver = RemoteControlTest.connectWebReceiver(host);
        String video = RemoteControlTest.video();
        try {
            // Stored with agent Agent/1 and a referrer page, which the replay must send and save
            // again.
            CastDatabase.savePlayHistory("Clip", video, "video.mp4", null, null, null, 1000, 0, 0, null, "Agent/1", "http://example.com/page", null, false);
            drawer(host, "Recent videos");
            premium(true); // playing a recent video again needs premium
            host.act("click video_list_item_layout");
            // The receiver reaching playing shows the replay was loaded on the device.
            RemoteControlTest.await(host, () -> "playing".equals(receiver.state));
            DbQueueItem replayed = CastDatabase.getLatestPlayHistoryByUrl(video);
            assertEquals("Agent/1", replayed.getReferrer()); // the agent slot, saved again from the replay
            assertEquals("http://example.com/page", replayed.getPageTitle()); // the referrer slot
        } finally {
            receiver.stop();
            com.garvelin.cast.util.connectsdkhelper.control.PlaybackController.getInstance(null).disconnect();
            host.settle();
        }
    }

    @Test
    public void launchedMediaIsKeptInThePlayHistoryAndAReplayKeepsItsNewName() throws Exception {
        browser(new AppHost());
        CastItAllApplication app = (CastItAllApplication) RuntimeEnvironment.getApplication();
        MediaInfo clip = new MediaInfo("http://example.com/clip.mp4", "video/mp4", MediaInfo.MediaType.VIDEO, "Clip", null);
        // Passing the same MediaInfo twice checks that a repeated load updates the one row rather
        // than adding another.
        app.onMediaReady(null, clip); // what the playback controller tells the app when a device has loaded the media
        List<DbQueueItem> played = CastDatabase.getPlayHistoryList();
        assertEquals(1, played.size());
        assertEquals("Clip", played.get(0).getTitle());

        // The rename is keyed by the value getPosition returns for the row.
        CastDatabase.updateListTitle(played.get(0).getPosition(), "My clip");
        app.onMediaReady(null, clip);
        played = CastDatabase.getPlayHistoryList();
        // Still a single row after the second load, and it keeps the user's name instead of the
        // media's title.
        assertEquals(1, played.size());
        assertEquals("My clip", played.get(0).getUserAgent()); // the list title slot
    }
}
