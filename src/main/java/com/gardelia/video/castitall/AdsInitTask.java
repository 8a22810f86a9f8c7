/*
 * Wraps a deferred ad load as a Runnable: it keeps the application, a context and an ad
 * controller, and when run it passes the context and controller to the application's loadAds.
 */
package com.gardelia.video.castitall;

import android.content.Context;

import com.garvelin.utils.ads.AdController;

public final class AdsInitTask implements Runnable {
    private final AdController adsManager;
    private final CastItAllApplication app;
    private final Context context;

    public AdsInitTask(CastItAllApplication castItAllApplication, Context context, AdController adController) {
        this.app = castItAllApplication;
        this.context = context;
        this.adsManager = adController;
    }

    @Override
    public final void run() {
        this.app.loadAds(this.context, this.adsManager);
    }
}
