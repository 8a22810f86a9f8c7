package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's Settings screen; its preferences change what the app does next. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class SettingsTest {
    /** Starts the app and picks the drawer item (the drawer is open on the first start). */
    static AppHost startAt(String navItem) throws Exception {
        AppHost host = new AppHost();
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref.intro.shown", true);
        host.start();
        // the first start's notice that video detection is off (twice when an earlier test of this JVM left the app's settings cached)
        for (int i = 0; i < 2 && host.act("click Close"); i++) { }
        assertTrue(host.screen(), host.act("click " + navItem));
        return host;
    }

    @Test
    public void searchEngineAndDarkModeChosenInSettingsAreUsedNext() throws Exception {
        AppHost host = startAt("Settings");
        assertTrue(host.current() instanceof SettingsActivity);
        host.act("click Search engine");
        host.act("item DuckDuckGo");
        host.act("click Dark mode");
        host.act("item Dark");
        assertEquals(ThemeMode.DARK, AppSettings.getThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        host.act("back");
        WebBrowser browser = (WebBrowser) host.current();
        host.act("type address_bar cast a video");
        host.act("enter address_bar");
        assertEquals("https://duckduckgo.com/?q=cast+a+video", browser.getCurrentTab().getCurrentUrl());
    }

    /** A start of the app, at the browser. */
    static AppHost startBrowser() throws Exception {
        AppHost host = new AppHost();
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref.intro.shown", true);
        host.start();
        for (int i = 0; i < 2 && host.act("click Close"); i++) { }
        return host;
    }

    /** The tab switcher lists both pages again; the app is left by the drawer's Exit. */
    private static void tabsBackThenExit(AppHost host) throws Exception {
        host.act("click tabs_icon");
        assertNotNull(host.find("http://127.0.0.1:9/a.html"));
        assertNotNull(host.find("http://127.0.0.1:9/b.html"));
        host.act("back");
        ListScreens.drawer(host, "Exit");
    }

    /**
     * The open tabs are saved when the user exits through the drawer. A later start asks to restore them ("Ask to
     * restore tabs"); "Always restore" restores them and sets "Restore tabs automatically", so the
     * next start restores them unasked.
     */
    @Test
    public void tabsComeBackWhenTheBrowserIsCreatedAgain() throws Exception {
        AppHost host = startBrowser();
        host.act("type address_bar 127.0.0.1:9/a.html");
        host.act("enter address_bar");
        host.act("click browser_menu_button");
        host.act("item New tab");
        host.act("type address_bar 127.0.0.1:9/b.html");
        host.act("enter address_bar");
        ListScreens.drawer(host, "Exit");
        try {
            AppHost later = startBrowser();
            later.act("click Always restore");
            assertTrue(AppSettings.getRestoreTabsAutomatic());
            tabsBackThenExit(later);

            AppHost third = startBrowser();
            assertNull(third.dialog());
            tabsBackThenExit(third);
        } finally {
            CastDatabase.clearWebViews(); // the database stays open across the tests of the class
        }
    }

    @Test
    public void handlersOfAdBlockCallPausingM3u8ProxyResetVideoFinderAndStartOnBookmarks() throws Exception {
        AppHost host = startAt("Settings");
        host.act("click Block ads");
        assertNotNull(host.find("premium_required_functionality"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.current()).getBoolean(host.current().getString(R.string.pref_ad_block_key), false));
        host.act("back");

        host.act("click Pause on incoming call"); // checked once the phone's state may be read
        assertTrue(host.screen().contains("permission asked: " + Manifest.permission.READ_PHONE_STATE));
        host.act("allow");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.current()).getBoolean(host.current().getString(R.string.pref_key_pause_on_incoming_call), false));

        host.act("click Always convert HLS (m3u8) videos");
        host.act("click Never convert HLS (m3u8) videos");
        assertTrue(com.garvelin.cast.util.connectsdkhelper.ui.ConvertPreferences.isConvertAlways(host.current()));
        assertFalse(com.garvelin.cast.util.connectsdkhelper.ui.ConvertPreferences.isDontConvertAlways(host.current()));

        host.act("click Turn on video detection");
        assertNotNull(host.find("Restart needed"));
        host.act("click Later");
        CastDatabase.addSslIgnore("example.com");
        host.act("click Clear browser data");
        host.act("click Yes");
        assertFalse(CastDatabase.isSslIgnored("example.com"));

        host.act("click Inject the video finder into pages");
        assertTrue(AppSettings.getInjectDisabled());
        host.act("click Inject the video finder into pages");
        assertFalse(AppSettings.getInjectDisabled());

        assertTrue(host.act("click Start on the bookmarks"));
        assertTrue(new AppHost().start() instanceof com.gardelia.video.castitall.bookmarks.BookmarksActivity);
    }
}
