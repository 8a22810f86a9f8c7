package com.gardelia.video.castitall;

import android.view.View;

/**
 * Listener that shows the browser's bottom sheet when clicked
 *
 */
class ToolbarClickListener implements View.OnClickListener {

    final WebBrowser browser;

    ToolbarClickListener(WebBrowser webBrowser){
        browser = webBrowser;
    }

    @Override
    public void onClick(View view) {
        BottomSheetWindow bottomSheet;
        // Fetched on every click rather than cached, so whichever sheet the browser holds now is
        // shown.
        bottomSheet = browser.getBottomSheet();
        bottomSheet.show();
    }
}
