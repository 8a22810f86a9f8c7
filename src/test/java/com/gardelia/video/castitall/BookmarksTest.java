/*
 * Drives the bookmarks screen through AppHost actions as a user would, and also checks
 * CastDatabase's bookmark queries directly. The first test takes one bookmark past the premium
 * gate, then adds it from the browser's current page, edits, searches, opens and deletes it. It
 * then checks that an edit made from a filtered list keeps the filter. The second test calls
 * searchBookmarks and insertBookmark without the UI to fix matching, ordering and replacement by
 * id.
 */
package com.gardelia.video.castitall;

import static com.gardelia.video.castitall.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gardelia.video.castitall.bookmarks.BookmarksActivity;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.NamedId;
import com.gardelia.video.castitall.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Bookmarks from the drawer; premium-gated add, edit, search, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    @Test
    public void aBookmarkIsAddedEditedSearchedOpenedAndDeleted() throws Exception {
        AppHost host = new AppHost();
        browser(host);
        host.act("type address_bar example.com/page");
        host.act("enter address_bar");
        drawer(host, "Bookmarks");
        assertEquals(BookmarksActivity.class, host.current().getClass());
        host.act("click add_bookmark");
        assertNotNull("unpaid: the premium prompt", host.find("premium_required_functionality"));
        host.act("click Close");

        // From here the premium check passes, so the same button that showed the prompt now opens
        // the add form.
        premium(true);
        host.act("click add_bookmark");
        assertEquals("http://example.com/page", text(host, "bookmark_address")); // the browser's page
        host.act("type bookmark_title Example page");
        host.act("click OK");
        assertEquals("Example page", text(host, "bookmark_title"));

        // The row's context button opens a popup, and popup picks its entry by menu id rather than
        // by label.
        host.act("click bookmark_context");
        popup(host, R.id.edit_bookmark);
        host.act("type bookmark_title Edited");
        host.act("click OK");
        assertEquals("Edited", text(host, "bookmark_title"));
        assertEquals("http://example.com/page", text(host, "bookmark_address"));

        host.act("click menu_item_search");
        // A query matching neither title nor address empties the list; "EDIT" then finds "Edited",
        // so matching ignores case.
        host.act("type search_src_text nothing like it");
        assertNull(host.find("Edited"));
        host.act("type search_src_text EDIT");
        assertNotNull(host.find("Edited"));

        // Tapping the title leaves the bookmarks screen for WebBrowser, whose current tab loads
        // the bookmark's address.
        host.act("click bookmark_title");
        WebBrowser opened = (WebBrowser) host.current();
        assertEquals("http://example.com/page", opened.getCurrentTab().getCurrentUrl());

        drawer(host, "Bookmarks");
        host.act("click bookmark_context");
        popup(host, R.id.remove_bookmark);
        host.act("click Yes");
        assertNull(host.find("bookmark_title"));
        assertNotNull(host.find("bookmarks_empty"));

        // Rows inserted straight into the database; "one" matches only the first, so "Two" being
        // absent after OK shows the edit reloaded the list under the same filter, not all rows.
        CastDatabase.insertBookmark("One", "http://one.example.com");
        CastDatabase.insertBookmark("Two", "http://two.example.com");
        host.act("click menu_item_search");
        host.act("type search_src_text one");
        host.act("click bookmark_context");
        popup(host, R.id.edit_bookmark);
        host.act("click OK");
        assertNull("an edit keeps the search", host.find("Two"));
    }

    @Test
    public void searchMatchesTitleOrAddressInAnyCaseAndAnEditReplacesTheRow() throws Exception {
        browser(new AppHost());
        CastDatabase.insertBookmark("Zeta news", "http://news.example.org");
        CastDatabase.insertBookmark("Alpha", "http://VIDEO.example.com");
        // A null query returns every row, and the empty string at the end of this block does too.
        List<NamedId> all = CastDatabase.searchBookmarks(null);
        assertEquals(2, all.size());
        // "Alpha" sorts before "Zeta news", so index 0 is the row inserted second.
        assertEquals("Alpha", all.get(0).getValue()); // ordered by title
        // Each query counts one row: "video" hits only Alpha's upper-case address and "NEWS" only
        // the first row, so both fields are searched and case is ignored.
        assertEquals(1, CastDatabase.searchBookmarks("video").size());
        assertEquals(1, CastDatabase.searchBookmarks("NEWS").size());
        assertEquals(2, CastDatabase.searchBookmarks("").size());

        NamedId alpha = all.get(0);
        // A NamedId carrying an existing id replaces that row instead of adding one, so the count
        // stays 2; getValue holds the title and getName the address.
        CastDatabase.insertBookmark(new NamedId(alpha.getId(), "Beta", "http://b.example.com"));
        List<NamedId> after = CastDatabase.searchBookmarks(null);
        assertEquals(2, after.size());
        assertEquals("Beta", after.get(0).getValue());
        assertEquals("http://b.example.com", after.get(0).getName());
    }
}
