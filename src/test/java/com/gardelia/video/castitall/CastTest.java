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

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: a video address opened in the browser is cast through PlaybackLauncher to the connected device (Roku, web receiver). */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Test
    public void aVideoOpenedInTheBrowserPlaysOnTheConnectedRoku() throws Exception {
        RokuStandIn roku = RokuStandIn.get();
        AppHost host = new AppHost();
        WebBrowser browser = ConnectTest.connectRoku(host);
        com.sun.net.httpserver.HttpServer origin = VideoFindTest.serve("/video.mp4", "video/mp4", "the video's bytes");
        String video = "http://127.0.0.1:" + origin.getAddress().getPort() + "/video.mp4";
        host.act("type address_bar " + video);
        host.act("enter address_bar");
        // The WebView hands an address that answers with a video to its download listener.
        shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart(video, "test", null, "video/mp4", 1000);
        host.settle();
        ConnectTest.waitFor(() -> roku.requests.stream().anyMatch(r -> r.contains("cmd=play&")));
        String play = roku.requests.stream().filter(r -> r.contains("cmd=play&")).findFirst().get();
        assertEquals(video, RokuStandIn.param(play.substring(play.indexOf('?') + 1), "url"));
        ConnectTest.waitFor(PlaybackController.getInstance(null)::isPlayingState);
        assertTrue(PlaybackController.getInstance(null).isPlayingState());

        // While it plays, another video asks whether to stop it or queue the new one.
        shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart(video + "?2", "test", null, "video/mp4", 1000);
        host.settle();
        assertNotNull(host.find("Already playing"));
        origin.stop(0);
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
        String video = "http://127.0.0.1:" + roku.port() + "/video.mp4?ads";
        host.act("type address_bar " + video);
        host.act("enter address_bar");
        shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart(video, "test", null, "video/mp4", 1000);
        host.settle();
        ConnectTest.waitFor(() -> "javascript:ibSkipAds();".equals(shadowOf(browser.getCurrentTab().getWebView()).getLastLoadedUrl()));
        assertEquals("javascript:ibSkipAds();", shadowOf(browser.getCurrentTab().getWebView()).getLastLoadedUrl());
    }

    /** Without a connected device, casting shows the not-connected dialog and sends nothing. */
    @Test
    public void withoutADeviceTheNotConnectedDialogShows() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = ConnectTest.startDisconnected(host);
        host.act("type address_bar 127.0.0.1:9/v.mp4");
        host.act("enter address_bar");
        shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart("http://127.0.0.1:9/v.mp4", "test", null, "video/mp4", 1000);
        host.settle();
        assertNotNull(host.find("Not connected"));
    }

    /**
     * The web receiver (a TV's browser, here its stand-in polling the app's server) connects and is sent loadMedia: as it is,
     * or routed through the phone's proxy once "proxy videos always" says so.
     */
    @Test
    public void aVideoPlaysOnTheWebReceiverDirectlyOrThroughThePhone() throws Exception {
        com.sun.net.httpserver.HttpServer origin = VideoFindTest.serve("/video.mp4", "video/mp4", "the video's bytes");
        String video = "http://127.0.0.1:" + origin.getAddress().getPort() + "/video.mp4";
        AppHost host = new AppHost();
        WebBrowser browser = ConnectTest.startDisconnected(host);
        host.act("click cast_icon");
        if (host.find("scan_configuration_device_list") != null) host.act("click Done");
        int[] row = {0};
        ConnectTest.waitFor(() -> { // scrolled down row by row: the receivers are listed last
            RecyclerView list = (RecyclerView) host.find("connect_dialog_device_list");
            if (list.getAdapter() != null) list.scrollToPosition(row[0]++ % list.getAdapter().getItemCount());
            return host.find("Web Receiver") != null;
        });
        host.act("click Web Receiver");
        assertNotNull(host.find("tv_code"));
        host.act("click Close");
        WebReceiverStandIn receiver = new WebReceiverStandIn(StreamServer::getPort);
        try {
            ConnectTest.waitFor(PlaybackController.getInstance(null)::isWebReceiverConnected);
            host.act("type address_bar " + video);
            host.act("enter address_bar");
            // A download the browser can't tell is a video is checked by its headers.
            shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart(video, "test", null, "application/octet-stream", 1000);
            ConnectTest.waitFor(() -> receiver.names().contains("loadMedia"));
            assertEquals(video, receiver.commands.stream().filter(c -> "loadMedia".equals(c.optString("cmd"))).findFirst().get().optString("url"));
            ConnectTest.waitFor(PlaybackController.getInstance(null)::isPlayingState);

            PlaybackLauncher.saveProxyPreferences(browser, true, true); // as "always route through the phone" does
            shadowOf(browser.getCurrentTab().getWebView()).getDownloadListener().onDownloadStart(video + "?2", "test", null, "video/mp4", 1000);
            host.settle();
            host.act("click Stop and play");
            java.util.function.Supplier<String> proxiedLoad = () -> receiver.commands.stream().filter(c -> "loadMedia".equals(c.optString("cmd")))
                    .map(c -> c.optString("url")).filter(url -> url.startsWith(StreamServer.getServerUrl() + "/proxy/")).findFirst().orElse(null);
            ConnectTest.waitFor(() -> proxiedLoad.get() != null); // with the clock passing
            String proxied = proxiedLoad.get();
            assertNotNull(receiver.names(), proxied);
            try (java.io.InputStream in = new java.net.URL(proxied).openStream()) {
                assertEquals("the video's bytes", new String(in.readAllBytes(), "UTF-8"));
            }
            ConnectTest.waitFor(PlaybackController.getInstance(null)::isPlayingState);
            assertTrue(PlaybackController.getInstance(null).isPlayingState());
        } finally {
            PlaybackLauncher.saveProxyPreferences(browser, false, false); // the settings are process-wide
            PlaybackController.getInstance(null).disconnect();
            receiver.stop();
            origin.stop(0);
        }
    }
}
