/*
 * Receives the browser-storage clear result and, whatever value arrives, tells the owning drawer
 * handler to call setDrawerExitEnabled(false).
 */
package com.gardelia.video.castitall;

import android.webkit.ValueCallback;

class WebStorageClearCallback implements ValueCallback<Boolean> {
    final NavigationDrawerHandler owner;

    WebStorageClearCallback(NavigationDrawerHandler navigationDrawerHandler) {
        this.owner = navigationDrawerHandler;
    }


    @Override
    public void onReceiveValue(Boolean value) {
        owner.setDrawerExitEnabled(false);
    }
}
