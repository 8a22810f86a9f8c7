/*
 * Robolectric tests of ad blocking. The first goes through the settings screen: while unpaid,
 * Block ads shows the premium dialog and stays off; once premiumFlag is set, both settings turn
 * on, a request to a listed host gets an empty response and a redirect to one is stopped with a
 * bar. The second checks parseHostList, then fills WebResourceHelper's static host list directly
 * and checks which requests are refused when unpaid, when paid, for a subdomain and for the host
 * the user allowed; the statics are reset in finally.
 */
package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.VideoFindTest.await;
import static com.gardelia.video.castitall.VideoFindTest.get;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import android.webkit.WebView;

import com.gardelia.video.castitall.host.AppHost;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Listed ad hosts are refused and redirects to them blocked, once the premium setting is on. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    @Test
    public void adBlockingAsksForPremiumThenRefusesListedHosts() throws Exception {
        AppHost host = new AppHost();
        // the first drawer close's bar that tells of the browser registration would hide the redirect bar
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "webvideo.browser.component.shown", true);
        WebBrowser browser = openBrowser(host);
        ((NavigationView) browser.findViewById(R.id.nav_drawer_items)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        host.settle();
        // Unpaid: the setting shows the premium-required dialog and stays off.
        host.act("click Block ads");
        // While unpaid, switching the setting on only shows the premium dialog.
        assertNotNull(host.find("Blocking ads is a premium feature."));
        host.act("click Close");
        assertFalse(AppSettings.getAdBlock());

        ((CastItAllApplication) RuntimeEnvironment.getApplication()).premiumFlag = true; // paid, set by the test
        host.act("click Block ads");
        host.act("click Block ad redirects");
        assertTrue(AppSettings.getAdBlock() && AppSettings.getRedirectAdBlock());
        host.act("back");

        host.act("type address_bar http://127.0.0.1:9/page.html");
        host.act("enter address_bar");
        WebView view = browser.getCurrentTab().getWebView();
        BrowserWebClient client = browser.getCurrentTab().getWebClient();
        // The host list loads asynchronously, so the test waits until it has entries.
        await(() -> !AdBlockList.getBlockedHosts().isEmpty());
        // Called by the test itself so the client knows the current page before it sees any
        // requests.
        client.onPageStarted(view, "http://127.0.0.1:9/page.html", null);
        WebResourceResponse refused = client.shouldInterceptRequest(view, get("http://moatads.com/tag.js"));
        // A refused request gets a response with an empty body; a null return would let the
        // WebView load it.
        assertEquals(0, refused.getData().available());
        // True keeps the WebView from following the redirect, and a bar tells of it.
        assertTrue(client.shouldOverrideUrlLoading(view, get("http://openx.net/landing")));
        host.settle();
        assertNotNull(host.find("A redirect to an ad site was blocked"));
    }

    /**
     * Calls the interception with only a URL; a null result means the request was not refused.
     */
    static WebResourceResponse request(String url) {
        return new WebResourceHelper().shouldInterceptRequest(null, null, "test", null, null, url, null);
    }

    @Test
    public void onlyListedHostsAreRefusedAndOnlyWhenPaid() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = openBrowser(host);
        assertEquals(Arrays.asList("ads.test", "tracker.test"),
                AdBlockList.parseHostList(new ByteArrayInputStream("# hosts\n\n0.0.0.0 Ads.TEST\ntracker.test\n".getBytes())));
        // Set directly so the test does not wait for a downloaded list.
        WebResourceHelper.adBlockHosts = Arrays.asList("ads.test", "tracker.test");
        try {
            AppSettings.enableAdBlock(browser);
            assertNull(request("http://ads.test/a.js")); // unpaid: the setting alone blocks nothing
            // Unpaid, a redirect to a listed host goes on; the bar offers blocking, which needs premium.
            WebView view = browser.getCurrentTab().getWebView();
            BrowserWebClient client = browser.getCurrentTab().getWebClient();
            client.onPageStarted(view, "http://127.0.0.1:9/page.html", null);
            // False while unpaid: the redirect goes ahead and the bar offers blocking instead.
            assertFalse(client.shouldOverrideUrlLoading(view, get("http://tracker.test/landing")));
            host.settle();
            host.act("click Block these");
            assertNotNull(host.find("Blocking ads is a premium feature."));

            ((CastItAllApplication) RuntimeEnvironment.getApplication()).premiumFlag = true; // paid, set by the test
            // Paid, so the listed host now gets a response instead of null, meaning it is refused.
            assertNotNull(request("http://ads.test/a.js"));
            assertNull(request("http://cdn.ads.test/a.js")); // listed hosts match exactly
            WebResourceHelper.allowedAdHost = "ads.test"; // the host the user chose to open anyway
            // The allowed host passes even though it is listed.
            assertNull(request("http://ads.test/a.js"));
        } finally {
            // Static state is reset so later tests start without a list or an allowed host.
            WebResourceHelper.adBlockHosts = null;
            WebResourceHelper.allowedAdHost = null;
        }
    }
}
