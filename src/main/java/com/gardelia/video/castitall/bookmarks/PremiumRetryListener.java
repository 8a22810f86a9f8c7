/*
 * After a premium grant from a row's prompt, redraws the rows so getView rechecks premium and
 * shows them at full opacity.
 */
package com.gardelia.video.castitall.bookmarks;

import unnamed.PremiumPrompt;

class PremiumRetryListener implements PremiumPrompt.Listener {
    final ItemClickListener itemListener;

    PremiumRetryListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onPremiumGranted() {
        itemListener.adapter.notifyDataSetChanged();
    }
}
