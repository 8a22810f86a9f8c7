package com.gardelia.video.castitall.bookmarks;

import com.gardelia.video.castitall.db.NamedId;

/**
 * Row actions for one adapter. The query is fixed when the adapter is built, so every refresh
 * reuses it rather than later searches.
 */
class BookmarkListCallbacks implements BookmarkAdapter.Listener {
    final BookmarksActivity activity;
    final String query;

    BookmarkListCallbacks(BookmarksActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void onRefreshRequested() {
        activity.filterBookmarks(query);
    }

    @Override
    public void onEditRequested(NamedId inputBookmarkItem) {
        BookmarkEditorDialog.show(activity,
                inputBookmarkItem.getName(), inputBookmarkItem.getValue(),
                new EditSaveCallback(this, inputBookmarkItem));
    }

    @Override
    public void onOpenRequested(String value) {
        activity.openUrl(value);
    }
}
