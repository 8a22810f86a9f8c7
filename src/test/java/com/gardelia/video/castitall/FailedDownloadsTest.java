package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Failed downloads listed before the completed ones, removed, or retried until they complete. */
public class FailedDownloadsTest extends DownloadScreens {
    @Test
    public void failedDownloadsAreListedFirstAndAreRemovedOrRetried() throws Exception {
        start();
        openList();
        download("Clip");
        download("Gone"); // answers 404: retried, then failed
        download("Late"); // fails too, until retried later
        openDownloads();
        until(() -> host.find("Completed") != null && host.find("download_retry #2") != null); // both failed
        assertTrue(row("Failed").getTop() < row("Completed").getTop()); // failed rows come before completed ones
        inRow("gone.m3u8", R.id.download_remove); // the failed row goes
        assertNull(host.find("gone.m3u8"));
        lateServed = true;
        inRow("late.m3u8", R.id.download_retry); // the address works now
        until(() -> saved("late.m3u8").length() == VIDEO.length);
        assertEquals(VIDEO.length, saved("late.m3u8").length());
        until(() -> host.find("Failed") == null); // listed completed
        assertNull(host.find("download_retry"));
    }
}
