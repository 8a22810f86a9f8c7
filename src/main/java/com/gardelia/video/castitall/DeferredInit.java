/*
 * Runnable that, when run, asks the given application to load its install time.
 */
package com.gardelia.video.castitall;

public final class DeferredInit implements Runnable {
    private final CastItAllApplication app;

    public DeferredInit(CastItAllApplication app) {
        this.app = app;
    }

    @Override
    public final void run() {
        app.loadInstallTime();
    }
}
