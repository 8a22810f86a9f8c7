/*
 * Tests the most-visited list, on its own screen and on the start page, and the counting behind
 * it. Visits are fed through HistoryTest.visit after ListScreens.browser has emptied the database,
 * so every count starts at zero. The first test goes through the drawer: order, the premium
 * prompt, opening a site, bookmarking and clearing. The second test calls CastDatabase directly to
 * show how different spellings of an address fold into one site before it is counted.
 */
package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.HistoryTest.visit;
import static com.gardelia.video.castitall.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.host.AppHost;
import com.gardelia.video.castitall.mostvisited.MostVisitedActivity;
import com.gardelia.video.castitall.mostvisited.MostVisitedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The sites visited most, from the drawer and on the start page: most visited first, open (premium), bookmark, clear. */
@RunWith(RobolectricTestRunner.class)
public class MostVisitedTest {
    @Test
    public void sitesAreListedByVisitsOpenedBookmarkedAndCleared() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = browser(host);
        // There are two pages on example.com and one on other.org; visits count per site, so
        // example.com, with two, comes first.
        visit(browser, "http://other.org/x");
        visit(browser, "http://example.com/a");
        visit(browser, "http://example.com/b");
        drawer(host, "Most visited");
        assertEquals(MostVisitedActivity.class, host.current().getClass());
        assertEquals("http://example.com", text(host, "url")); // two visits come first
        host.act("back");
        // Back leaves the list for the browser's start page, which shows the same top site.
        assertEquals("start page", "http://example.com", text(host, "url"));
        drawer(host, "Most visited");

        host.act("click item_layout");
        assertNotNull("unpaid: the premium prompt", host.find("premium_required_functionality"));
        host.act("click Close");
        // With premium set, the same click opens the site in the browser.
        premium(true);
        host.act("click item_layout");
        assertEquals("http://example.com", ((WebBrowser) host.current()).getCurrentTab().getCurrentUrl());

        drawer(host, "Most visited");
        host.act("click most_visited_menu");
        // The row's Add bookmark item opens a dialog prefilled with the site address.
        popup(host, R.id.add_bookmark);
        assertEquals("http://example.com", text(host, "bookmark_address"));
        host.act("click Cancel");

        host.act("click clear_all_most_visited");
        host.act("click Clear");
        assertNotNull(host.find("empty_view"));
        assertNull(host.find("item_layout"));
    }

    @Test
    public void visitsToOneSiteAreCountedWhateverTheCaseOrTrailingSlash() throws Exception {
        browser(new AppHost());
        CastDatabase.saveMostVisited(new MostVisitedItem("http://a.example", "a"));
        CastDatabase.saveMostVisited(new MostVisitedItem("http://b.example", "b"));
        // An upper-case scheme, surrounding spaces and a trailing slash still count as b.example,
        // giving it three visits under the plain url.
        CastDatabase.saveMostVisited(new MostVisitedItem(" HTTP://B.example/ ", "b"));
        CastDatabase.saveMostVisited(new MostVisitedItem("http://b.example", "b"));
        // The argument caps the rows returned: 5 gives both sites, and 1 gives only b.example.
        List<MostVisitedItem> top = CastDatabase.getMostVisited(5);
        assertEquals(2, top.size());
        assertEquals("http://b.example", top.get(0).getUrl());
        assertEquals(3, top.get(0).getCount());
        assertEquals(1, CastDatabase.getMostVisited(1).size());
    }
}
