/*
 * Forwards actions from the most-visited list to the WebBrowser given at construction: each
 * shortcut, open or bookmark request becomes one call on that browser.
 */
package com.gardelia.video.castitall;

import com.gardelia.video.castitall.mostvisited.MiniMostVisitedAdapter;
import com.gardelia.video.castitall.mostvisited.MostVisitedItem;
import com.mopub.nativeads.MoPubRecyclerAdapter;

/**
 * Callback from the MostVisited list to WebBrowser
 *
 */
class MostVisitedBrowserCallbacks implements MiniMostVisitedAdapter.MiniListener {

    final WebBrowser browser;

    MostVisitedBrowserCallbacks(WebBrowser webBrowser) {
        browser = webBrowser;
    }

    @Override
    public MoPubRecyclerAdapter getAdapter() {
        // No ad adapter is supplied to the list.
        return null;
    }

    @Override
    public void onCreateShortcut(MostVisitedItem item) {
        browser.addToHomescreen(item.getTitle(),item.getUrl(),null);
    }

    @Override
    public void onOpenItem(String str) {
        browser.openUrl(str);
    }

    @Override
    public void onAddBookmark(MostVisitedItem item) {
        // addBookmark takes the URL before the title, the reverse of the addToHomescreen call
        // above.
        browser.addBookmark(item.getUrl(), item.getTitle());
    }

}
