/*
 * Runnable that calls checkAppUpdate on the held application object each time it runs.
 */
package com.gardelia.video.castitall;

public final class AppT0Runnable implements Runnable {
    private final CastItAllApplication app;

    public AppT0Runnable(CastItAllApplication app2) {
        this.app = app2;
    }

    @Override
    public final void run() {
        this.app.checkAppUpdate();
    }
}
