/*
 * Acts on the choice from a row's popup menu. Edit goes to the adapter's listener, and remove asks
 * for confirmation first.
 */
package com.gardelia.video.castitall.bookmarks;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.NamedId;

import unnamed.AppDialog;
import unnamed.DialogAction;

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ItemClickListener itemListener;

    MenuItemClickListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID) {
            case R.id.edit_bookmark: {
                NamedId inputBookmarkItem = itemListener.bookmark;
                // The activity opens the editor through BookmarkListCallbacks; returning true
                // marks the item as handled.
                itemListener.adapter.listener.onEditRequested(inputBookmarkItem);

                return true;
            }
            case R.id.remove_bookmark:
                // Deletion waits for the Yes button, where DeleteConfirmListener removes the
                // bookmark. No only dismisses the dialog and keeps the bookmark.
                AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(
                        itemListener.adapter.getContext());
                builder.setTitle(R.string.confirmation_remove_dialog_title);
                builder.setContent(R.string.confirm_delete_bookmark);
                builder.setOnPositive(new DeleteConfirmListener(MenuItemClickListener.this));
                builder.setPositiveText(R.string.yes_dialog_button);
                builder.setNegativeText(R.string.no_dialog_button);
                builder.setOnNegative(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

                return true;
        }
        // Any other item is left unhandled by returning false.
        return false;
    }
}
