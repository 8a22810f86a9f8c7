/*
 * Tests the IPTV lists screen and the playlist parser behind it. Before each test a local
 * HttpServer on a free port answers /tv.m3u with the M3U text and every other path with 404.
 * RxJava's io scheduler is swapped for trampoline, so each fetch finishes before the next step
 * reads the screen. openIptvLists must run first, because it creates the host that addList and
 * clickPopupItem use. The first two tests go through the screens; the third calls PlaylistParser
 * on temp files, checks the tree of groups and channels it builds, and checks that a cut-off W3U
 * raises PlaylistSyntaxException.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.gardelia.video.castitall.ListScreens.drawer;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;


import com.gardelia.video.castitall.host.AppHost;
import com.gardelia.video.castitall.iptv.IPTVChannelActivity;
import com.gardelia.video.castitall.iptv.IPTVListsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import unnamed.AppDialog;
import unnamed.Channel;
import unnamed.DialogAction;
import unnamed.ChannelGroup;
import unnamed.Playlist;
import unnamed.PlaylistFormat;
import unnamed.PlaylistParser;
import unnamed.PlaylistSyntaxException;
import unnamed.TreeNode;

/** IPTV lists from the drawer; their channels fetched, parsed, grouped, filtered and played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the whole drawer is laid out, down to IPTV
public class IptvTest {
    /**
     * There are three channels in two groups: News holds World News, and Sport holds Football and
     * Tennis, which gives the "2 channels" text the first test reads for Sport.
     */
    private static final String M3U = "#EXTM3U\n#EXTINF:-1 tvg-logo=\"logo.png\" group-title=\"News\",World News\nhttp://127.0.0.1/news.m3u8\n"
            + "#EXTINF:-1 group-title=\"Sport\",Football\nhttp://127.0.0.1/foot.ts\n#EXTINF:-1 group-title=\"Sport\",Tennis\nhttp://127.0.0.1/tennis.ts\n";
    /**
     * A top group Radio holds the sub-group Jazz, with the station Blue, and its own station Talk,
     * whose image path is relative; Solo sits outside any group.
     */
    private static final String W3U = "{\"groups\":[{\"name\":\"Radio\",\"groups\":[{\"name\":\"Jazz\",\"stations\":[{\"name\":\"Blue\",\"url\":\"http://127.0.0.1/blue.mp3\"}]}],"
            + "\"stations\":[{\"name\":\"Talk\",\"url\":\"http://127.0.0.1/talk.mp3\",\"image\":\"img/talk.png\"}]}],\"stations\":[{\"name\":\"Solo\",\"url\":\"http://127.0.0.1/solo.ts\"}]}";
    private HttpServer server;
    private AppHost host;

    @Before
    public void serve() throws Exception {
        // The handler is global to RxJava, so stop resets it; otherwise the trampoline would carry
        // over to later test classes.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Port 0 lets the system pick a free port, and address reads that port back, so no test
        // hard-codes one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] b = M3U.getBytes(StandardCharsets.UTF_8);
            boolean found = x.getRequestURI().getPath().equals("/tv.m3u");
            // A length of -1 tells HttpServer that no body follows, so a 404 sends headers only; a
            // 200 declares the exact byte count before the bytes are written.
            x.sendResponseHeaders(found ? 200 : 404, found ? b.length : -1);
            if (found) x.getResponseBody().write(b);
            x.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        // RxJava's plugins go back to their defaults after the server is stopped with no delay.
        RxJavaPlugins.reset();
    }

    private String address(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void openIptvLists() throws Exception {
        host = new AppHost();
        openBrowser(host);
        drawer(host, "nav_iptv");
        assertEquals(IPTVListsActivity.class, host.current().getClass());
    }

    /**
     * Works on the IPTV lists screen: it fills the add dialog's address and title fields and
     * saves, which leaves a row showing the title.
     */
    private void addList(String address, String title) throws Exception {
        host.act("click add_list_iptv");
        host.act("type server_address " + address);
        host.act("type server_title " + title);
        host.act("click Save");
    }

    private void clickPopupItem(String item) throws Exception {
        // A popup must have been shown before this call, because only the latest one recorded by
        // the shadow is searched.
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Menu titles are CharSequences, so contentEquals compares their text; every item with
            // a matching title gets a click.
            if (item.contentEquals(menu.getItem(i).getTitle())) {
                // The click goes straight to the listener the app set on the popup.
                shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
        host.settle();
    }

    @Test
    public void aListAddedByAddressOpensGroupedFilteredAndPlays() throws Exception {
        openIptvLists();
        addList(address("/tv.m3u"), "My TV");
        host.act("click My TV");
        assertEquals(IPTVChannelActivity.class, host.current().getClass());
        assertNotNull(host.find("News"));
        // The count is read from the playlist_address view in Sport's row, which is reached
        // through the parent of the view that shows "Sport".
        assertEquals("2 channels", ((TextView) ((View) host.find("Sport").getParent()).findViewById(R.id.playlist_address)).getText().toString());
        host.act("click Sport");
        assertNotNull(host.find("Football"));
        // Back returns from inside the Sport group to the top level, where the search for "ten"
        // keeps Tennis and drops Football.
        host.act("back");
        host.act("click search_button");
        host.act("type search_src_text ten");
        assertNull(host.find("Football"));
        host.act("click Tennis");
        assertNotNull("play ends at the app's own not-connected dialog", host.find("Not connected"));
    }

    @Test
    public void listsAreRenamedRemovedPickedFromFilesAndBrokenOnesShowTheError() throws Exception {
        openIptvLists();
        addList(address("/missing"), "Gone");
        host.act("click Gone");
        // The server answers /missing with 404, and the error dialog's message ends with that
        // status.
        assertTrue(((TextView) host.find("message")).getText().toString().endsWith(" 404"));
        host.act("click Close");
        host.act("back");
        host.act("click iptv_item_more");
        clickPopupItem("Rename");
        host.act("type server_title Renamed");
        host.act("click Save");
        assertNotNull(host.find("Renamed"));
        host.act("click iptv_item_more");
        clickPopupItem("Remove");
        assertNull(host.find("Renamed"));

        // The chosen file lives in the public Downloads folder, so write access is granted before
        // the file is put there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        Files.write(new File(dir, "radio.w3u").toPath(), W3U.getBytes(StandardCharsets.UTF_8));
        host.act("click add_list_iptv");
        // The add dialog is kept now, because once the chooser opens, host.dialog() no longer
        // returns it.
        AppDialog add = (AppDialog) host.dialog();
        host.act("click select_file");
        host.act("item radio.w3u");
        add.getButton(DialogAction.POSITIVE).performClick(); // the chooser was the latest dialog
        host.settle();
        // No title was typed, yet the row reads radio, the name of the chosen file radio.w3u
        // without its extension.
        host.act("click radio");
        // Inside the top group Radio, the sub-group Jazz and the station Talk are listed side by
        // side.
        host.act("click Radio");
        assertNotNull(host.find("Jazz"));
        assertNotNull(host.find("Talk"));
    }

    @Test
    public void m3uAndW3uListsParseIntoGroupsAndChannels() throws Exception {
        // The M3U covers a group set by EXTGRP, a relative logo, bold tags in a name, spaces
        // around an address, an ftp line, a bare address with no EXTINF and a channel with no
        // group.
        File m3u = File.createTempFile("list", ".m3u");
        Files.write(m3u.toPath(), ("#EXTM3U\n#EXTGRP:Kids\n#EXTINF:-1 tvg-logo=\"/l.png\",[B]Cartoons[/B]\n rtmp://h/c \n"
                + "#EXTINF:0 group-title=\"A\",Two\nftp://h/x\nhttp://h/bare.ts\n#EXTINF:-1,Alone\nudp://h/1\n").getBytes(StandardCharsets.UTF_8));
        Playlist p = new PlaylistParser().parse(m3u, StandardCharsets.UTF_8, PlaylistFormat.M3U, "http://h/lists/tv.m3u");
        List<TreeNode> top = p.getChannels();
        // There are three top nodes: the Kids group, the A group, and Alone, which has no group
        // and so stays at the top level.
        assertEquals(3, top.size());
        Channel cartoons = (Channel) ((ChannelGroup) top.get(0)).getChildren().get(0);
        assertEquals("Kids", top.get(0).getName());
        assertEquals("Cartoons", cartoons.getName());
        assertEquals("rtmp://h/c", cartoons.getUrl());
        assertEquals("http://h/lists/l.png", cartoons.getLabel());
        Channel two = (Channel) ((ChannelGroup) top.get(1)).getChildren().get(0);
        assertEquals("Two", two.getName()); // the ftp line is no address, the next one is
        assertEquals("http://h/bare.ts", two.getUrl());
        assertEquals("Alone", top.get(2).getName());

        File w3u = File.createTempFile("list", ".json");
        Files.write(w3u.toPath(), W3U.getBytes(StandardCharsets.UTF_8));
        // The temp file ends in .json, so the format cannot come from the file's name.
        p = new PlaylistParser().parse(w3u, StandardCharsets.UTF_8, null, "http://h/r/list.w3u"); // detected by its "{"
        ChannelGroup radio = (ChannelGroup) p.getChannels().get(0);
        // Children keep their file order: the sub-group Jazz comes before Radio's own station
        // Talk.
        assertEquals("Jazz", radio.getChildren().get(0).getName());
        assertEquals("Blue", radio.getChildren().get(0).getChildren().get(0).getName());
        assertEquals("http://h/r/img/talk.png", radio.getChildren().get(1).getLabel());
        assertEquals("Solo", p.getChannels().get(1).getName());

        // The W3U is cut off after its opening bracket, and the address is null; fail() runs only
        // if parse returns without the exception.
        Files.write(w3u.toPath(), "{\"stations\":[".getBytes(StandardCharsets.UTF_8));
        try {
            new PlaylistParser().parse(w3u, StandardCharsets.UTF_8, PlaylistFormat.W3U, null);
            fail();
        } catch (PlaylistSyntaxException expected) {
        }
    }
}
