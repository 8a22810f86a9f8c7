/*
 * Drives the navigation drawer's dialogs through an AppHost started by SettingsTest.startAt, which
 * opens the screen for the given drawer entry. It covers backup and restore of bookmarks, storage
 * permission handling, Kodi player setup, what's new, the dark mode choice, and exit and clear.
 * Work that finishes on background threads is polled through waitFor, or through a similar loop,
 * before anything is asserted.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.host.AppHost;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The drawer's own dialogs: backup and restore, what's new, dark mode, exit and clear. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DrawerExtrasTest {
    /** Runs the looper until the background work has shown a dialog with this text. */
    static void waitFor(AppHost host, String text) throws Exception {
        // Checks up to 100 times, 50 ms apart, so it gives up after about 5 s.
        for (int i = 0; i < 100 && host.find(text) == null; i++) {
            Thread.sleep(50);
            host.settle();
        }
        // The screen dump is the failure message, so a timeout shows what was on screen instead.
        assertNotNull(host.screen(), host.find(text));
    }

    @Test
    public void backupKeepsTheBookmarksAndRestoreBringsBackADeletedOne() throws Exception {
        // Permission is granted before the app starts, so the backup option is available at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = SettingsTest.startAt("Backup and restore");
        CastDatabase.insertBookmark("Example", "http://example.com/");
        host.act("click backup");
        waitFor(host, "Backup saved");
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wvc_backup.bck").length() > 0);
        host.act("back");

        // Deletes the bookmark and checks it is gone, so the later count of 1 can only come from
        // the restore.
        CastDatabase.deleteBookmark(CastDatabase.searchBookmarks("example").get(0));
        assertTrue(CastDatabase.searchBookmarks("example").isEmpty());
        host.act("click Backup and restore");
        host.act("click restore");
        waitFor(host, "The backup was restored");
        assertEquals(1, CastDatabase.searchBookmarks("example").size());
    }

    @Test
    public void backupWaitsForTheStoragePermissionRestoreTellsOfAMissingFileAndKodiGetsItsPlayerSetup() throws Exception {
        AppHost host = SettingsTest.startAt("Backup and restore");
        Activity browser = host.current();
        // Without storage permission the backup option is not shown, and the storage permission is
        // the one requested.
        assertNull(host.find("backup"));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        host.act("allow");
        host.act("click restore");
        // Storage is allowed now, but no backup file was written in this test, so restore reports
        // that none was found.
        waitFor(host, "Error");
        assertTrue(host.screen(), host.screen().contains("No backup file was found"));
        host.act("back");

        // Builds a sibling app directory two levels above this app's external files directory,
        // where the drawer's Kodi action looks for userdata.
        File kodi = new File(browser.getExternalFilesDir(null).getParentFile().getParentFile(), "org.xbmc.kodi/files/.kodi/userdata");
        // mkdirs must create the directory here, which only succeeds if it did not exist already.
        assertTrue(kodi.mkdirs());
        ((NavigationView) browser.findViewById(R.id.nav_drawer_items)).getMenu().performIdentifierAction(R.id.nav_kodi, 0);
        host.settle();
        host.act("click Yes");
        assertTrue(new File(kodi, "playercorefactory.xml").length() > 0);
    }

    @Test
    public void whatsNewDarkModeAndExitAndClear() throws Exception {
        AppHost host = SettingsTest.startAt("What's new");
        assertNotNull(host.find("feature_text"));
        host.act("back");
        host.act("click Dark mode");
        host.act("click Light");
        // Choosing Light stores the theme mode and closes the dialog.
        assertEquals(ThemeMode.LIGHT, AppSettings.getThemeMode());
        assertNull(host.dialog());

        host.act("click Exit and clear data");
        Activity browser = host.current();
        host.act("click Yes, don't ask again");
        // This choice stores the pref_exist_and_clear_always preference as true.
        assertTrue(AppPrefs.getPreferences(browser).getBoolean("pref_exist_and_clear_always", false));
        // The browser finishes after background work, so this polls for up to about 5 s in the
        // same way as waitFor.
        for (int i = 0; i < 100 && !browser.isFinishing(); i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertTrue(browser.isFinishing());
    }
}
