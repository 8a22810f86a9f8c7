package com.gardelia.video.castitall.bookmarks;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.NamedId;

/**
 * Saves an edit by inserting a record with the original bookmark's id. It then reloads the list
 * using the current search.
 */
class EditSaveCallback implements BookmarkEditorDialog.SaveCallback {
    final BookmarkListCallbacks outer;
    final NamedId bookmark;

    EditSaveCallback(BookmarkListCallbacks outer, NamedId bookmark) {
        this.outer = outer;
        this.bookmark = bookmark;
    }

    @Override
    public void onSave(String name, String value) {
        CastDatabase.insertBookmark(new NamedId(bookmark.getId(), name, value));
        outer.activity.filterBookmarks(outer.activity.currentQuery);
    }
}
