package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.gardelia.video.castitall.download.DownloadsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A download's notification, its progress in the Downloads row, and pause and resume from where it stopped. */
public class DownloadPauseTest extends DownloadScreens {
    @Test
    public void aFileShowsItsProgressAndResumesWhereItWasPaused() throws Exception {
        start();
        openList();
        download("Movie"); // a plain file: fetched through the local server's proxy
        openDownloads();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).getNotification(23426) != null); // the download notification shows, once the download has started
        Intent opens = shadowOf(shadowOf(nm).getNotification(23426).contentIntent).getSavedIntent();
        assertEquals(DownloadsActivity.class.getName(), opens.getComponent().getClassName()); // and opens the Downloads screen
        String progress = "[1-9][0-9]?% \\(.+/97.7kB\\)"; // its part of the whole
        until(() -> text(host, "download_progress_text").matches(progress)); // progress reaches the row at most once a second
        assertTrue(text(host, "download_progress_text").matches(progress));
        host.act("click download_pause");
        released = true; // the answer that the pause cut off may end
        BooleanSupplier paused = () -> host.find("download_pause") != null
                && shadowOf(((ImageView) host.find("download_pause")).getDrawable()).getCreatedFromResId() == R.drawable.ic_play_arrow_black_24dp;
        until(() -> paused.getAsBoolean() && sending.get() == 0); // the row shows it paused, with the button that resumes it, and nothing comes any more
        assertTrue(paused.getAsBoolean());
        assertEquals(0, sending.get());
        host.act("click download_pause");
        until(() -> saved("movie.mp4").length() == MOVIE.length);
        assertEquals(host.screen(), MOVIE.length, saved("movie.mp4").length());
        assertTrue(resumedFrom > 0); // continued where it stopped
        assertNotNull(await("Completed"));
    }
}
