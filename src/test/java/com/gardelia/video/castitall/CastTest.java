package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gardelia.video.castitall.host.AppHost;
import com.gardelia.video.castitall.host.FakeRoku;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: a video address opened in the browser is cast to the connected Roku through PlaybackLauncher. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Test
    public void aVideoOpenedInTheBrowserPlaysOnTheConnectedRoku() throws Exception {
        FakeRoku roku = FakeRoku.get();
        AppHost host = new AppHost();
        WebBrowser browser = ConnectTest.connectRoku(host);
        String video = "http://127.0.0.1:" + System.getProperty("connectsdk.roku.port") + "/video.mp4";
        host.act("type address_bar " + video);
        host.act("enter address_bar");
        // The WebView hands an address that answers with a video to its download listener.
        shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart(video, "test", null, "video/mp4", 1000);
        host.settle();
        ConnectTest.waitFor(() -> roku.requests.stream().anyMatch(r -> r.contains("cmd=play&")));
        String play = roku.requests.stream().filter(r -> r.contains("cmd=play&")).findFirst().get();
        assertEquals(video, FakeRoku.param(play.substring(play.indexOf('?') + 1), "url"));
        ConnectTest.waitFor(PlaybackController.getInstance(null)::isPlayingState);
        assertTrue(PlaybackController.getInstance(null).isPlayingState());

        // While it plays, another video asks whether to stop it or queue the new one.
        shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart(video + "?2", "test", null, "video/mp4", 1000);
        host.settle();
        assertNotNull(host.find("Already playing"));
    }

    /** Without a connected device, casting shows the not-connected dialog and sends nothing. */
    @Test
    public void withoutADeviceTheNotConnectedDialogShows() throws Exception {
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref.intro.shown", true);
        AppHost host = new AppHost();
        WebBrowser browser = (WebBrowser) host.start();
        host.act("click Close");
        if (PlaybackController.getInstance(null).isDeviceConnected()) PlaybackController.getInstance(null).disconnect(); // process-wide, maybe left by another test
        host.act("type address_bar 127.0.0.1:9/v.mp4");
        host.act("enter address_bar");
        shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart("http://127.0.0.1:9/v.mp4", "test", null, "video/mp4", 1000);
        host.settle();
        assertNotNull(host.find("Not connected"));
    }
}
