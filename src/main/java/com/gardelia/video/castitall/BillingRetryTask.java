/*
 * Runnable that connects the app's billing client, carrying the context and attempt number that
 * its BillingStateListener reads to retry with attempt + 1 after a disconnect.
 */
package com.gardelia.video.castitall;

import android.content.Context;

class BillingRetryTask implements Runnable {
    final CastItAllApplication app;
    final Context context;
    final int attempt;

    BillingRetryTask(CastItAllApplication application, Context context, int i) {
        app = application;
        this.context = context;
        this.attempt = i;
    }

    @Override
    public void run() {
        app.billingClient.startConnection(new BillingStateListener(this));
    }
}
