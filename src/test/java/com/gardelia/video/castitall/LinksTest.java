/*
 * Checks that the app takes web links only after its first start, and that a link then lands in
 * the browser. resolveLink asks the package manager for an activity of this app that accepts a
 * browsable VIEW of an http page; null means no such activity is enabled. startAndCloseDrawer
 * marks the intro as shown, starts the app and closes what the first start opens. The tests then
 * cover a link from another app, Undo, the settings switch and an install referrer that carries a
 * deep link.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gardelia.video.castitall.host.AppHost;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.Base64;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Links from other apps once the app is registered as a browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LinksTest {
    private static ResolveInfo resolveLink(Application app) {
        // setPackage limits the match to this app, so other browsers on the device do not count.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/video.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        return app.getPackageManager().resolveActivity(view, 0);
    }

    /** Starts the app and closes the drawer that the first start opens. */
    static AppHost startAndCloseDrawer() throws Exception {
        AppHost host = new AppHost();
        // Because the intro flag is set before the start, the run begins the way a later one
        // would.
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref.intro.shown", true);
        host.start();
        host.act("click Close");
        ((DrawerLayout) host.current().findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        host.settle();
        return host;
    }

    @Test
    public void aLinkFromAnotherAppOpensInTheBrowserOnceRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before any start the link resolves to nothing; the registration comes with the first
        // start.
        assertNull(resolveLink(app));
        AppHost host = startAndCloseDrawer();
        ResolveInfo target = resolveLink(app);
        // The match is an alias for WebBrowser, so the class name is read from targetActivity.
        assertEquals(WebBrowser.class.getName(), target.activityInfo.targetActivity);

        // act reports whether the host could carry out the step, so the assert fails if the view
        // intent has nowhere to go.
        assertTrue(host.act("view http://example.com/video.html")); // another app's link
        WebBrowser browser = (WebBrowser) host.current();
        assertEquals("http://example.com/video.html", browser.getCurrentTab().getCurrentUrl());
        host.act("click browser_menu_button");
        host.act("item Add to home screen"); // unpaid: the shortcut is a premium feature
        assertTrue(host.screen(), host.screen().contains("Home screen shortcuts are a premium feature"));
    }

    @Test
    public void undoAndTheSettingUnregisterTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = startAndCloseDrawer();
        // Undo on the first start's notice reverts the registration, both in the package manager
        // and in AppSettings.
        host.act("click Undo");
        assertNull(resolveLink(app));
        assertFalse(AppSettings.getBrowserRegister());

        ((DrawerLayout) host.current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        host.settle();
        assertTrue(host.act("click Settings"));
        // The switch toggles: this click registers the app again, and the second click unregisters
        // it.
        host.act("click Open web links with this app");
        assertTrue(AppSettings.getBrowserRegister());
        assertTrue(resolveLink(app) != null);
        host.act("click Open web links with this app");
        assertNull(resolveLink(app));
    }

    @Test
    public void anInstallReferrerWithADeepLinkOpensItsPage() throws Exception {
        // The local broadcast manager is a process singleton: drop the screens of earlier tests from it.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        AppHost host = startAndCloseDrawer();
        // The page address is Base64-encoded into the deep link's u parameter, the deep link is
        // URL-encoded into deep_link_id, and the whole referrer is encoded once more; the app must
        // undo each layer to reach shared.html.
        String page = Base64.getEncoder().encodeToString("http://example.com/shared.html".getBytes("UTF-8"));
        String deepLink = "http://app.example/open?u=" + URLEncoder.encode(page, "UTF-8");
        host.act("referrer " + URLEncoder.encode("invitation_id=inv1&deep_link_id=" + URLEncoder.encode(deepLink, "UTF-8"), "UTF-8")); // the store's, after the install
        WebBrowser browser = (WebBrowser) host.current();
        assertEquals("http://example.com/shared.html", browser.getCurrentTab().getCurrentUrl());
    }
}
