/*
 * Drives the History screen through the app host the way a user would, and also checks the
 * database calls behind it directly. The first test records three visits through the WebView
 * client's history callback, then removes a row, filters by search, opens a row in the browser and
 * clears the list. The second test calls CastDatabase's record, search, read and clear methods
 * with no screen in between. Both tests begin with ListScreens.browser, which empties the lists
 * the database keeps across a class's tests, so neither test sees the other's rows.
 */
package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.WebView;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.history.HistoryActivity;
import com.gardelia.video.castitall.history.HistoryItem;
import com.gardelia.video.castitall.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages visited in the browser are listed in History: search, remove, open, clear. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /** What the WebView tells the browser's client when a page enters its history. */
    static void visit(WebBrowser browser, String url) {
        WebView view = browser.getCurrentTab().getWebView();
        // The shadow returns the client the browser set on its current tab's view, so the visit
        // reaches the app's own handler; false is the isReload flag of doUpdateVisitedHistory.
        shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, url, false);
    }

    @Test
    public void visitedPagesAreListedSearchedRemovedOpenedAndCleared() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = browser(host);
        visit(browser, "http://example.com/a");
        visit(browser, "http://example.com/b");
        visit(browser, "http://other.org/c");
        drawer(host, "History");
        assertEquals(HistoryActivity.class, host.current().getClass());
        // The visits were a, b and c, in that order, so the url view shows c, the last one
        // recorded.
        assertEquals("http://other.org/c", text(host, "url")); // newest first

        host.act("click history_menu");
        // The remove runs on c's row: c disappears while a stays.
        popup(host, R.id.remove);
        assertNull(host.find("http://other.org/c"));
        assertNotNull(host.find("http://example.com/a"));

        host.act("click search_button");
        // The query is upper case and the stored addresses are lower case, so the filter ignores
        // case; it keeps example.com/b and drops a, which lacks "/b".
        host.act("type search_src_text COM/B");
        assertNull(host.find("http://example.com/a"));
        // Only b's row is left, so this click hands over to the browser, whose tab then shows b.
        host.act("click item_layout");
        assertEquals("http://example.com/b", ((WebBrowser) host.current()).getCurrentTab().getCurrentUrl());

        drawer(host, "History");
        host.act("click search_close_btn");
        // Clear all first asks for confirmation; the rows go only after the dialog's Clear, and
        // the empty view then takes their place.
        host.act("click clear_all_history");
        host.act("click Clear");
        assertNotNull(host.find("empty_view"));
        assertNull(host.find("item_layout"));
        host.act("back");
        assertSame("back comes to the one browser, with its tab", browser, host.current());
    }

    @Test
    public void aRepeatOfTheLatestPageReplacesItsRowAndOnlyWebPagesAreKept() throws Exception {
        browser(new AppHost());
        // Two writes of the same address leave one row holding the later title, and the about: and
        // ftp: addresses leave no row, so four calls give a count of 1.
        CastDatabase.recordMostVisited(new HistoryItem("http://example.com/a", "A"));
        CastDatabase.recordMostVisited(new HistoryItem("http://example.com/a", "A again"));
        CastDatabase.recordMostVisited(new HistoryItem("about:blank", "blank"));
        CastDatabase.recordMostVisited(new HistoryItem("ftp://example.com/f", "file"));
        // A null query matches every row; each cursor is closed by try-with-resources before the
        // next write.
        try (Cursor all = CastDatabase.searchHistory(null)) {
            assertEquals(1, all.getCount());
            all.moveToFirst();
            assertEquals("A again", CastDatabase.readHistory(all).getTitle());
        }
        CastDatabase.recordMostVisited(new HistoryItem("https://other.org/", "B"));
        try (Cursor found = CastDatabase.searchHistory("OTHER")) {
            assertEquals(1, found.getCount());
        }
        CastDatabase.clearHistory();
        try (Cursor none = CastDatabase.searchHistory("")) {
            assertEquals(0, none.getCount());
        }
    }
}
