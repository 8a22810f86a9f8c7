package com.gardelia.video.castitall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupMenu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.host.AppHost;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the list tests do as a user: start at the browser, pick a drawer item, pick a row's popup item. */
final class ListScreens {
    /** A later run's start: the browser, its first notice closed. */
    static WebBrowser openBrowser(AppHost host) throws Exception {
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref.intro.shown", true);
        WebBrowser browser = (WebBrowser) host.start();
        host.act("click Close"); // the first start's notice that video detection is off
        return browser;
    }

    static WebBrowser browser(AppHost host) throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline()); // database work runs at once
        WebBrowser browser = openBrowser(host);
        // The database stays open across the tests of a class: each starts with empty lists.
        for (com.gardelia.video.castitall.db.NamedId b : CastDatabase.searchBookmarks(null)) CastDatabase.deleteBookmark(b);
        CastDatabase.clearHistory();
        CastDatabase.clearMostVisited();
        CastDatabase.clearPlayHistory();
        return browser;
    }

    static void drawer(AppHost host, String item) throws Exception {
        DrawerLayout drawer = host.current().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        if (!host.act("click " + item)) throw new AssertionError("no drawer item " + item);
    }

    static void popup(AppHost host, int itemId) throws Exception {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (!host.act("menu " + popup.getMenu().findItem(itemId).getTitle())) throw new AssertionError("no popup item " + itemId);
    }

    static void premium(boolean paid) {
        ((CastItAllApplication) RuntimeEnvironment.getApplication()).premiumFlag = paid;
    }

    /** The text shown in view ID, or "" while none shows. */
    static String text(AppHost host, String id) {
        android.view.View view = host.find(id);
        return view instanceof android.widget.TextView ? String.valueOf(((android.widget.TextView) view).getText()) : "";
    }
}
