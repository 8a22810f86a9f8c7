/*
 * Exercises WebBrowser through AppHost's scripted actions (type, enter, click, item, wait, back,
 * fullscreen) against loopback HTTP and HTTPS servers, each bound to port 0. Each test loads a
 * page through the address bar, then asserts on the tab's URL, shown dialogs, the page text
 * reported by host.screen(), or views found by name. The servers and the process-wide user agent
 * profile are released in finally blocks, so a failing test doesn't leave them for later tests in
 * the same process. serve and await come from VideoFindTest.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.gardelia.video.castitall.ListScreens.browser;
import static com.gardelia.video.castitall.ListScreens.drawer;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static com.gardelia.video.castitall.VideoFindTest.await;
import static com.gardelia.video.castitall.VideoFindTest.serve;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gardelia.video.castitall.db.UserAgentPreset;
import com.gardelia.video.castitall.host.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The address bar of the browser loads addresses and searches in the current tab; the tab switcher. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void aTypedAddressLoadsInTheTabAndWordsGoToTheSearchEngine() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = openBrowser(host);
        host.act("type address_bar example.com/page");
        host.act("enter address_bar");
        assertEquals("http://example.com/page", browser.getCurrentTab().getCurrentUrl());

        host.act("type address_bar cast a video");
        host.act("enter address_bar");
        // The expected URL is the saved engine's template, or the GOOGLE one when none is set,
        // with the words joined by + ("cast a video" becomes "cast+a+video") formatted into it.
        String engine = AppSettings.getSearchEngine() == null ? SearchEngine.GOOGLE.getUrlTemplate() : AppSettings.getSearchEngine().getUrlTemplate();
        assertEquals(String.format(engine, "cast+a+video"), browser.getCurrentTab().getCurrentUrl());
    }

    /** The close button in the tab switcher's row that shows TEXT. */
    private static View close(AppHost host, String text) {
        // The text view found by label sits two levels below the row view, and going up twice
        // reaches the row that holds tab_close; a change in that nesting makes this return another
        // view or null.
        return ((View) host.find(text).getParent().getParent()).findViewById(R.id.tab_close);
    }

    @Test
    public void theTabsButtonListsTheTabsAndSelectsAndClosesThem() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = openBrowser(host);
        host.act("type address_bar example.com");
        host.act("enter address_bar");
        // The menu's new-tab entry opens a second tab and makes it current, so the next address
        // loads there.
        host.act("click browser_menu_button");
        host.act("item New tab");
        host.act("type address_bar example.org");
        host.act("enter address_bar");
        // Kept so the test can check later that closing this tab destroys its WebView.
        WebView second = browser.getCurrentTab().getWebView();
        host.act("click tabs_icon");
        assertNotNull(host.find("New tab"));
        assertNotNull(host.find("http://example.org"));
        // Choosing the first tab's row closes the switcher and puts that tab's address back in the
        // bar.
        host.act("click http://example.com");
        assertNull(host.dialog());
        assertEquals("http://example.com", ((TextView) browser.findViewById(R.id.address_bar)).getText().toString());

        host.act("click tabs_icon");
        close(host, "http://example.org").performClick();
        // Lets the close run on the main looper before the list is searched again.
        host.settle();
        assertNull(host.find("http://example.org"));
        assertTrue(shadowOf(second).wasDestroyCalled());
        // With one tab left, its close button is disabled.
        assertFalse("the last tab can't be closed", close(host, "http://example.com").isEnabled());
    }

    /** The browser menu's user agent picker: the agent chosen there is the one that the tab's next page load sends. */
    @Test
    public void theUserAgentPickedInTheBrowserMenuIsSentByTheNextPageLoad() throws Exception {
        Map<String, String> agents = new ConcurrentHashMap<>(); // the agent each page was first asked for with (the picker reloads the page)
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            // putIfAbsent keeps only the first request per path; without it, the picker's reload
            // of before.html would record the desktop agent there too.
            agents.putIfAbsent(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("User-Agent"));
            // Status 204 with length -1 sends no body, which is all the test needs from each page.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        site.start();
        // Port 0 let the system choose a free port, read back here; the address has no scheme, as
        // a user would type it.
        String base = "127.0.0.1:" + site.getAddress().getPort();
        AppHost host = new AppHost();
        openBrowser(host);
        try {
            host.act("type address_bar " + base + "/before.html");
            host.act("enter address_bar");
            host.act("click browser_menu_button");
            host.act("item User agent");
            host.act("click Desktop mode");
            host.act("click Confirm");
            host.act("type address_bar " + base + "/after.html");
            host.act("enter address_bar");
            String desktop = UserAgentPreset.DESKTOP_MODE.getUserAgent();
            // The page loaded before the choice used another agent, and only the load after it
            // sent the preset's.
            assertNotEquals(desktop, agents.get("/before.html"));
            assertEquals(desktop, agents.get("/after.html"));
        } finally {
            UserAgentManager.setCurrentProfile(null); // process-wide
            site.stop(0);
        }
    }

    @Test
    public void theDrawerOpens() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = openBrowser(host);
        DrawerLayout drawer = browser.findViewById(R.id.drawer_layout);
        // openDrawer animates; idling the main looper runs the animation to its end before
        // isDrawerOpen is read.
        drawer.openDrawer(androidx.core.view.GravityCompat.START);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START));
    }

    @Test
    public void aPagesAlertConfirmAndPromptShowInTheAppAndTheScriptGetsTheAnswers() throws Exception {
        // The script blocks on alert, then confirm, then prompt, and finally writes both answers
        // into the body, so the last line checks what the page received.
        HttpServer site = serve("/ask.html", "text/html", "<body><script>alert('Hello');"
                + "document.body.textContent = 'confirm ' + confirm('Cast?') + ', prompt ' + prompt('Name?', 'guest');</script></body>");
        try {
            AppHost host = new AppHost();
            openBrowser(host);
            host.act("type address_bar 127.0.0.1:" + site.getAddress().getPort() + "/ask.html");
            host.act("enter address_bar");
            await(() -> host.find("Cast?") != null);
            // Cancel makes confirm return false, as the final text expects.
            host.act("click Cancel");
            await(() -> host.find("Name?") != null);
            // The typed name replaces the prompt's default, so the page sees "Ann" rather than
            // "guest".
            host.act("type javascript_prompt Ann");
            host.act("click Submit");
            await(() -> host.find("Hello") != null); // the alert, answered at once by the app, shows under the others
            host.act("click OK");
            await(() -> host.screen().contains("page shows: confirm false, prompt Ann"));
        } finally {
            site.stop(0);
        }
    }

    /** An https site whose certificate (self-signed, made by the JDK's keytool) this machine doesn't trust, asking for Basic sign-in. */
    private static HttpsServer signInSite() throws Exception {
        // createTempFile only reserves a unique name; the empty file is removed so keytool can
        // create the store there.
        File store = File.createTempFile("site", ".p12");
        store.delete(); // keytool makes it
        store.deleteOnExit();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; the server only has to present
        // its own key.
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer site = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.setHttpsConfigurator(new HttpsConfigurator(tls));
        site.createContext("/", ex -> {
            // Only a request carrying exactly this Authorization value is let in; any other gets
            // 401 with a Basic challenge for the realm, which is what makes the browser ask for
            // sign-in.
            boolean in = "Basic YW5uOnB3MQ==".equals(ex.getRequestHeaders().getFirst("Authorization")); // ann:pw1
            byte[] body = (in ? "welcome ann" : "who are you?").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html");
            if (!in) ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Members\"");
            ex.sendResponseHeaders(in ? 200 : 401, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        return site;
    }

    @Test
    public void anUntrustedCertificateAsksFirstAndABasicSignInLoadsWithTheUsersNameAndPassword() throws Exception {
        HttpsServer site = signInSite();
        try {
            AppHost host = new AppHost();
            openBrowser(host);
            host.act("type address_bar https://127.0.0.1:" + site.getAddress().getPort() + "/");
            host.act("enter address_bar");
            // Cancel on the warning stops the load, so the server is never asked and no sign-in
            // dialog appears.
            await(() -> host.find("Security warning") != null);
            host.act("click Cancel");
            assertNull(host.dialog()); // nothing loads: no sign-in asked
            // Entering the same address again raises the warning again, so the earlier Cancel was
            // not remembered.
            host.act("enter address_bar");
            await(() -> host.find("Security warning") != null);
            host.act("click Continue");
            await(() -> host.find("Sign in") != null);
            // The sign-in fields are found by their labels.
            host.act("type User name ann");
            host.act("type Password pw1");
            host.act("click OK");
            await(() -> host.screen().contains("page shows: welcome ann"));
        } finally {
            site.stop(0);
        }
    }

    @Test
    public void aMetaRefreshAndAScriptRedirectLoadTheirTargetsThroughTheAppsHistory() throws Exception {
        // serve takes path, content type and body in threes; the refresh page points at one.html
        // after zero seconds, and the script page sets location.href.
        HttpServer site = serve("/refresh.html", "text/html", "<meta http-equiv=\"refresh\" content=\"0; url=one.html\">",
                "/script.html", "text/html", "<script>location.href = 'two.html';</script>",
                "/one.html", "text/html", "one", "/two.html", "text/html", "two");
        String base = "http://127.0.0.1:" + site.getAddress().getPort();
        try {
            AppHost host = new AppHost();
            WebBrowser browser = browser(host);
            host.act("type address_bar " + base + "/refresh.html");
            host.act("enter address_bar");
            await(() -> host.screen().contains("page shows: one"));
            host.act("type address_bar " + base + "/script.html");
            host.act("enter address_bar");
            await(() -> host.screen().contains("page shows: two"));
            // The script redirect leaves the tab on its target, and History lists both targets, so
            // each redirect went through the app's history and not only the WebView's.
            assertEquals(base + "/two.html", browser.getCurrentTab().getCurrentUrl());
            drawer(host, "History");
            assertNotNull(host.find(base + "/one.html"));
            assertNotNull(host.find(base + "/two.html"));
        } finally {
            site.stop(0);
        }
    }

    @Test
    public void aPagesTimerRunsInRealTimeButNotWhileTheAppPausesTheTimers() throws Exception {
        HttpServer site = serve("/timer.html", "text/html", "<title>loaded</title><body>timer waiting<script>setTimeout(function () {"
                + " document.body.textContent = 'timer ran'; document.title = 'timed'; }, 500);</script></body>");
        try {
            AppHost host = new AppHost();
            WebBrowser browser = openBrowser(host);
            host.act("type address_bar 127.0.0.1:" + site.getAddress().getPort() + "/timer.html");
            host.act("enter address_bar");
            // While paused, the page's 500 ms timer must not fire even as time passes, so the body
            // still reads as waiting.
            browser.pauseWebViews(); // as the browser's onPause does
            host.act("wait 1");
            assertTrue(host.screen().contains("page shows: timer waiting"));
            browser.resumeWebTimers(); // as its onResume does
            await(() -> host.screen().contains("page shows: timer ran"));
            host.act("click tabs_icon");
            // The timer also changed the title, and the tab switcher showing "timed" proves the
            // app saw the title change and not only the body.
            assertNotNull(host.find("timed"));
        } finally {
            site.stop(0);
        }
    }

    @Test
    public void aPageVideoGoesFullScreenAndBackLeavesIt() throws Exception {
        HttpServer site = serve("/video.html", "text/html", "<video src=\"clip.mp4\"></video>");
        String base = "http://127.0.0.1:" + site.getAddress().getPort();
        try {
            AppHost host = new AppHost();
            WebBrowser browser = openBrowser(host);
            host.act("type address_bar " + base + "/video.html");
            host.act("enter address_bar");
            // videos_button showing means the page's video element was found before full screen is
            // tried.
            await(() -> host.find("videos_button") != null);
            host.act("fullscreen"); // the video's full-screen button
            assertNotNull(host.find("full screen: " + base + "/clip.mp4"));
            // In full screen the browser's own views are hidden, so the address bar is gone.
            assertNull(host.find("address_bar"));
            // Back leaves full screen and keeps the browser open.
            host.act("back");
            assertNull(host.find("full screen: " + base + "/clip.mp4"));
            assertNotNull(host.find("address_bar"));
            // The javascript: URL runs requestFullscreen inside the page, the path the page's own
            // request takes, unlike the host action above.
            browser.getCurrentTab().getWebView().loadUrl("javascript:document.querySelector('video').requestFullscreen()"); // the page's own request
            host.settle();
            assertNotNull(host.find("full screen: " + base + "/clip.mp4"));
        } finally {
            site.stop(0);
        }
    }
}
