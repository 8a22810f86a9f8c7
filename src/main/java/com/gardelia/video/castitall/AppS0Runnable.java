/*
 * Runnable that calls retryPurchaseCheck on the held application object each time it runs.
 */
package com.gardelia.video.castitall;

public final class AppS0Runnable implements Runnable {
    private final CastItAllApplication app;

    public AppS0Runnable(CastItAllApplication app2) {
        this.app = app2;
    }

    @Override
    public final void run() {
        this.app.retryPurchaseCheck();
    }
}
