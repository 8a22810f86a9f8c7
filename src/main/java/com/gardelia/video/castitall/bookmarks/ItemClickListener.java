/*
 * Handles a tap on a row's overflow button: premium users get the edit/remove popup menu, and
 * everyone else gets the premium prompt. The row's adapter and bookmark are kept here and read
 * later by the menu, confirm, retry and dismiss listeners.
 */
package com.gardelia.video.castitall.bookmarks;

import android.app.Activity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.NamedId;

import unnamed.PremiumPrompt;

class ItemClickListener implements View.OnClickListener {
    final BookmarkAdapter adapter;
    final NamedId bookmark;

    ItemClickListener(BookmarkAdapter adapter, NamedId bookmark) {
        this.adapter = adapter;
        this.bookmark = bookmark;
    }

    @Override
    public void onClick(View v) {
        if (!CastItAllApplication.isPremium(adapter.getContext())) {
            String placementId = "bookmarks_activity";
            PremiumPrompt.show((Activity) adapter.getContext(),
                    placementId, new PremiumRetryListener(this),
                    adapter.getContext().getString(
                            R.string.bookmarks_requires_premium), new DismissListener(this));
            // Returns early so no menu opens until the user is premium. A grant only redraws the
            // rows, so the button must be tapped again.
            return;
        }

        PopupMenu popupMenu = new PopupMenu(
                adapter.getContext(), v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.bookmark_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.show();

    }
}
