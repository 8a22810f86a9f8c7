package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gardelia.video.castitall.host.AppHost;
import unnamed.RokuStandIn;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

import unnamed.StreamServer;
import unnamed.WebReceiverStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video address opened in the browser is cast through PlaybackLauncher to the connected device (Roku, web receiver). */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @After
    public void tearDown() {
        PlaybackController.getInstance(null).disconnect(); // the controller outlives the test: no device is left for the next one
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aVideoOpenedInTheBrowserPlaysOnTheConnectedRoku() throws Exception {
        RokuStandIn roku = RokuStandIn.get();
        AppHost host = new AppHost();
        ConnectTest.connectRoku(host);
        String video = RemoteControlTest.video();
        host.act("type address_bar " + video); // the WebView hands an address that answers with a video to its download listener
        host.act("enter address_bar");
        ConnectTest.waitFor(() -> roku.requests.stream().anyMatch(r -> r.contains("cmd=play&")));
        String play = roku.requests.stream().filter(r -> r.contains("cmd=play&")).findFirst().get();
        assertEquals(video, RokuStandIn.param(play.substring(play.indexOf('?') + 1), "url"));
        ConnectTest.waitFor(PlaybackController.getInstance(null)::isPlayingState);
        assertTrue(PlaybackController.getInstance(null).isPlayingState());

        // While it plays, another video asks whether to stop it or queue the new one.
        RemoteControlTest.backToBrowser(host);
        host.act("type address_bar " + video + "?2");
        host.act("enter address_bar");
        ConnectTest.waitFor(() -> host.find("Already playing") != null);
        assertNotNull(host.find("Already playing"));
    }

    /** The video ad mode picked in the browser menu is what the page gets once a video is cast: here its ads skipped. */
    @Test
    public void theVideoAdModePickedInTheBrowserMenuIsAppliedToThePageWhenAVideoIsCast() throws Exception {
        RokuStandIn roku = RokuStandIn.get();
        AppHost host = new AppHost();
        WebBrowser browser = ConnectTest.connectRoku(host);
        host.act("click browser_menu_button");
        host.act("item Video ads on pages");
        host.act("click video_ad_mode_mode_1");
        host.act("click Confirm");
        host.act("type address_bar " + RemoteControlTest.video() + "?ads"); // not played before (the play history outlives a test): no resume question
        host.act("enter address_bar");
        ConnectTest.waitFor(() -> "javascript:ibSkipAds();".equals(shadowOf(browser.getCurrentTab().getWebView()).getLastLoadedUrl()));
        assertEquals("javascript:ibSkipAds();", shadowOf(browser.getCurrentTab().getWebView()).getLastLoadedUrl());
        ConnectTest.waitFor(PlaybackController.getInstance(null)::isPlayingState); // the Roku's answer comes in this test, not the next
    }

    /** Without a connected device, casting shows the not-connected dialog and sends nothing. */
    @Test
    public void withoutADeviceTheNotConnectedDialogShows() throws Exception {
        AppHost host = new AppHost();
        ConnectTest.startDisconnected(host);
        host.act("type address_bar " + RemoteControlTest.video());
        host.act("enter address_bar");
        ConnectTest.waitFor(() -> host.find("Not connected") != null);
        assertNotNull(host.find("Not connected"));
    }

    /**
     * The web receiver (a TV's browser, here its stand-in polling the app's server) connects and is sent loadMedia: as it is,
     * or routed through the phone's proxy once "proxy videos always" says so.
     */
    @Test
    public void aVideoPlaysOnTheWebReceiverDirectlyOrThroughThePhone() throws Exception {
        // A download that the browser can't tell is a video (application/octet-stream) is checked by its headers.
        com.sun.net.httpserver.HttpServer origin = VideoFindTest.serve("/video.mp4", "application/octet-stream", "the video's bytes");
        String video = "http://127.0.0.1:" + origin.getAddress().getPort() + "/video.mp4";
        AppHost host = new AppHost();
        WebBrowser browser = ConnectTest.startDisconnected(host);
        WebReceiverStandIn receiver = RemoteControlTest.connectWebReceiver(host);
        // 2 s after a connect the browser opens the player if the device plays; the clock passing only in waitFor, that came as
        // late as the machine was slow: once after the first video played, over the browser that the second one is typed in
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        try {
            host.act("type address_bar " + video);
            host.act("enter address_bar");
            ConnectTest.waitFor(host, () -> receiver.names().contains("loadMedia"));
            assertEquals(video, receiver.commands.stream().filter(c -> "loadMedia".equals(c.optString("cmd"))).findFirst().get().optString("url"));
            ConnectTest.waitFor(host, PlaybackController.getInstance(null)::isPlayingState);

            PlaybackLauncher.saveProxyPreferences(browser, true, true); // as "always route through the phone" does
            RemoteControlTest.backToBrowser(host);
            host.act("type address_bar " + RemoteControlTest.video() + "?2"); // a video/mp4 this time, not played before
            host.act("enter address_bar");
            ConnectTest.waitFor(host, () -> host.find("Stop and play") != null);
            host.act("click Stop and play");
            java.util.function.Supplier<String> proxiedLoad = () -> receiver.commands.stream().filter(c -> "loadMedia".equals(c.optString("cmd")))
                    .map(c -> c.optString("url")).filter(url -> url.startsWith(StreamServer.getServerUrl() + "/proxy/")).findFirst().orElse(null);
            ConnectTest.waitFor(host, () -> proxiedLoad.get() != null); // with the clock passing
            String proxied = proxiedLoad.get();
            assertNotNull(receiver.names(), proxied);
            try (java.io.InputStream in = new java.net.URL(proxied).openStream()) {
                assertEquals("the video's bytes", new String(in.readAllBytes(), "UTF-8"));
            }
            ConnectTest.waitFor(host, PlaybackController.getInstance(null)::isPlayingState);
            assertTrue(PlaybackController.getInstance(null).isPlayingState());
        } finally {
            PlaybackLauncher.saveProxyPreferences(browser, false, false); // the settings are process-wide
            PlaybackController.getInstance(null).disconnect();
            receiver.stop();
            origin.stop(0);
        }
    }
}
