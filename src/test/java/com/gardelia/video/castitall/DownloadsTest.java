package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A channel downloaded into the chosen folder once storage is allowed, never overwritten; Android's download manager when chosen (pause, failures and a completed row's menu: DownloadPauseTest, FailedDownloadsTest, CompletedDownloadTest). */
public class DownloadsTest extends DownloadScreens {
    @Test
    public void aStreamIsDownloadedIntoTheChosenFolderOnceStorageIsAllowedAndNeverOverwritten() throws Exception {
        start();
        openList();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ask("Clip"); // without storage the app asks for it
        assertTrue(host.screen().contains("permission asked: " + Manifest.permission.WRITE_EXTERNAL_STORAGE));
        host.act("allow"); // granted: the download goes on
        choose();
        until(() -> saved("clip.m3u8").length() == VIDEO.length);
        assertEquals(VIDEO.length, saved("clip.m3u8").length());
        download("Clip"); // again: the file exists, so nothing is overwritten and the chooser comes back
        assertNotNull(host.find("File exists"));
        host.act("click Close");
        assertEquals("clip.m3u8", ((TextView) host.find("filename")).getText().toString());
    }

    @Test
    public void androidsDownloadManagerTakesTheFilesOnceChosenInTheSettings() throws Exception {
        start();
        drawer(host, "Settings");
        host.act("click Use Android's download manager");
        host.act("back");
        openList();
        download("Movie");
        DownloadManager.Request request = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0); // the first request
        assertEquals(address("/movie.mp4"), shadowOf(request).getUri().toString());
        assertEquals("movie.mp4", shadowOf(request).getDestination().getLastPathSegment()); // into the public Downloads folder
    }
}
