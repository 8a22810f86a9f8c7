package com.gardelia.video.castitall.bookmarks;

import android.content.DialogInterface;

/**
 * On any dismissal of the premium prompt, asks the activity to reload bookmarks using the current
 * search.
 */
class DismissListener implements DialogInterface.OnDismissListener {
    final ItemClickListener itemListener;

    DismissListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        itemListener.adapter.listener.onRefreshRequested();
    }
}
