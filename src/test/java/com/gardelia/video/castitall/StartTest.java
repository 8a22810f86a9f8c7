/*
 * Robolectric tests of how the app starts: the Application class the manifest names, the launcher
 * activity it resolves to, and the first screen of each kind of run. A run without the
 * "pref.intro.shown" flag shows the Intro, and both Skip and back lead from it to the WebBrowser.
 * Once that flag is set, a start opens the browser, or the bookmarks when the start-on-bookmarks
 * preference is on.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.gardelia.video.castitall.bookmarks.BookmarksActivity;
import com.gardelia.video.castitall.host.AppHost;
import com.gardelia.video.castitall.intro.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application from the manifest, then the launcher and the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theManifestsApplicationStartsAndNamesTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.gardelia.video.castitall.CastItAllApplication", app.getClass().getName());
        // setPackage limits the launcher lookup to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals("com.gardelia.video.castitall.SplashActivity", launcher.activityInfo.name);
    }

    @Test
    public void theFirstRunShowsTheIntroWhoseSkipOpensTheBrowser() throws Exception {
        AppHost host = new AppHost();
        assertEquals(Intro.class, host.start().getClass());
        host.act("click Skip");
        assertEquals(WebBrowser.class, host.current().getClass());
    }

    @Test
    public void backOnTheIntroOpensTheBrowserToo() throws Exception {
        AppHost host = new AppHost();
        host.start();
        // Back is pressed after NEXT, so it comes from an Intro page past the first one.
        host.act("click NEXT");
        host.act("back");
        assertEquals(WebBrowser.class, host.current().getClass());
    }

    @Test
    public void laterRunsOpenTheBrowserOrTheBookmarksWhenSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the intro as already seen, so this start skips it.
        AppPrefs.putBoolean(app, "pref.intro.shown", true);
        assertEquals(WebBrowser.class, new AppHost().start().getClass());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_start_on_bookmarks_key), true).commit();
        // The preference is committed synchronously, and AppSettings is then loaded from it before
        // the next start.
        AppSettings.loadSettings(app);
        // Empties Robolectric's queue of activities that the previous start launched, so that they
        // are not queued ahead of what the second start launches.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(BookmarksActivity.class, new AppHost().start().getClass());
    }
}
