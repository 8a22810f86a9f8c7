/*
 * Runnable that calls maybeShowFirstRun on the held application object each time it runs.
 */
package com.gardelia.video.castitall;

public final class AppU0Runnable implements Runnable {
    private final CastItAllApplication app;

    public AppU0Runnable(CastItAllApplication app2) {
        this.app = app2;
    }

    @Override
    public final void run() {
        this.app.maybeShowFirstRun();
    }
}
