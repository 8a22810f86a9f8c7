/*
 * Builds a bottom-sheet menu from a fixed list of string resource ids and, on a tap, closes the
 * sheet and acts on the id at the tapped position. New tab, video ad mode and user agent run
 * without a tab. Reload, bookmark and home-screen shortcut need the current tab and its WebView.
 */
package com.gardelia.video.castitall;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import unnamed.UserAgentDialog;
import unnamed.VideoAdModeDialog;

/**
 * The browser's menu, shown from the toolbar as a bottom sheet: new tab, reload, bookmark,
 * home-screen shortcut, the video ad mode and the user agent, each acting on the current tab.
 */
public class BottomSheetWindow {
    private final WebBrowser browser;

    public BottomSheetWindow(WebBrowser browser) {
        this.browser = browser;
    }

    public void show() {
        final BottomSheetDialog dialog = new BottomSheetDialog(browser);
        ListView list = new ListView(browser);
        // The labels are built in this order, so a list position indexes this array. Any id not
        // matched before the final else adds a home-screen shortcut, so a new entry needs its own
        // branch.
        final int[] titles = {R.string.browser_menu_new_tab, R.string.browser_menu_reload,
                R.string.browser_menu_add_bookmark, R.string.browser_menu_add_to_homescreen,
                R.string.browser_menu_video_ad_mode, R.string.useragent_chooser};
        String[] labels = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            labels[i] = browser.getString(titles[i]);
        }
        list.setAdapter(new ArrayAdapter<>(browser, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The sheet closes before any action runs, including those that open a dialog of their
            // own.
            dialog.dismiss();
            WebViewController tab = browser.getCurrentTab();
            int title = titles[position];
            if (title == R.string.browser_menu_new_tab) {
                browser.openInNewTab(null, false);
            } else if (title == R.string.browser_menu_video_ad_mode) {
                new VideoAdModeDialog().show(browser, browser);
            } else if (title == R.string.useragent_chooser) {
                new UserAgentDialog(browser).showAgentPicker(browser::onUserAgentChosen);
            } else if (tab != null && tab.getWebView() != null) {
                if (title == R.string.browser_menu_reload) {
                    tab.getWebView().reload();
                } else if (title == R.string.browser_menu_add_bookmark) {
                    browser.addBookmark(tab.getCurrentUrl(), tab.fetchTitle(true));
                } else {
                    browser.addToHomescreen(tab.fetchTitle(true), tab.getCurrentUrl(), tab.getWebView().getFavicon());
                }
            }
        });
        dialog.setContentView(list);
        dialog.show();
    }
}
