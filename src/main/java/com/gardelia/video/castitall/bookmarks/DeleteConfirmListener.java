/*
 * Runs when the user confirms the delete dialog. It reaches back through the menu and row
 * listeners so the row's adapter removes that row's bookmark from the database and the list.
 */
package com.gardelia.video.castitall.bookmarks;

import unnamed.AppDialog;
import unnamed.DialogAction;

class DeleteConfirmListener implements AppDialog.DialogButtonListener {
    final MenuItemClickListener menuListener;

    DeleteConfirmListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(AppDialog dialog, DialogAction which) {
        BookmarkAdapter adapter = menuListener.itemListener.adapter;
        adapter.removeBookmark(menuListener.itemListener.bookmark);
    }
}
