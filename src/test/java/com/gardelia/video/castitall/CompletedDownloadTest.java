package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A completed download's menu: open with another app, cast, add to queue, delete the file (with undo). */
public class CompletedDownloadTest extends DownloadScreens {
    @Test
    public void aCompletedDownloadsMenuOpensCastsQueuesAndDeletesItsFileWithUndo() throws Exception {
        start();
        openList();
        download("Clip");
        openDownloads();
        assertNotNull(await("download_complete_overflow_menu"));
        rowMenu("Open with"); // another app: a view intent for the file
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith(saved("clip.m3u8").getParent()));
        rowMenu("Cast"); // no device: the not-connected dialog
        assertNotNull(host.find("Not connected"));
        host.act("click Close");
        rowMenu("Add to queue"); // playlists are premium: the premium dialog
        assertNotNull(host.find("Premium needed"));
        host.act("click Close");
        rowMenu("Delete file");
        until(() -> host.find("Undo") != null && host.find("clip.m3u8") == null); // the bar shows (it may wait behind the browser's), the row has gone
        assertTrue(host.act("click Undo")); // the row comes back, the file stays
        assertNotNull(await("clip.m3u8"));
        assertTrue(saved("clip.m3u8").exists());
        rowMenu("Delete file"); // from the row that came back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the undo offer runs out
        assertNull(host.find("clip.m3u8"));
        until(() -> !saved("clip.m3u8").exists()); // the file goes when the offer's bar is dismissed
        assertFalse(saved("clip.m3u8").exists());
    }
}
