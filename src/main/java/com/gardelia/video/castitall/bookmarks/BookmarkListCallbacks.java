/*
 * Forwards each row action from BookmarkAdapter to BookmarksActivity, which it holds for its whole
 * life.
 */
package com.gardelia.video.castitall.bookmarks;

import com.gardelia.video.castitall.db.NamedId;

/**
 * Row actions for one adapter. Refreshes reload with the activity's current search.
 */
class BookmarkListCallbacks implements BookmarkAdapter.Listener {
    final BookmarksActivity activity;

    BookmarkListCallbacks(BookmarksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefreshRequested() {
        activity.filterBookmarks(activity.currentQuery);
    }

    @Override
    public void onEditRequested(NamedId inputBookmarkItem) {
        // The stored name fills the address field and the value fills the title field, matching
        // how rows display them. EditSaveCallback keeps the bookmark's id on save.
        BookmarkEditorDialog.show(activity,
                inputBookmarkItem.getName(), inputBookmarkItem.getValue(),
                new EditSaveCallback(this, inputBookmarkItem));
    }

    @Override
    public void onOpenRequested(String value) {
        activity.openUrl(value);
    }
}
