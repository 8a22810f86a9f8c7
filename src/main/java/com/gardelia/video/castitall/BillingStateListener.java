/*
 * Reacts to the billing connection started by a BillingRetryTask. A disconnect is logged and
 * billing is set up again with the attempt count raised by one; e.g. a task with attempt 2 that
 * disconnects leads to initBilling with 3. A failed setup is logged, reported and counted in
 * analytics but not retried here, while a successful one, unless premiumFlag is already set,
 * starts the purchase-history query, the purchase query and the price load.
 */
package com.gardelia.video.castitall;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.garvelin.android.utils.AppSupport;

class BillingStateListener implements BillingClientStateListener {


    final BillingRetryTask retryTask;

    BillingStateListener(BillingRetryTask billingRetryTask) {
        retryTask = billingRetryTask;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.w(CastItAllApplication.logTag, "IAB disconnected");
        AppSupport.logEvent("iab2_restarting_billing", String.valueOf(retryTask.attempt), null);
        retryTask.app.initBilling(retryTask.context, retryTask.attempt + 1);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.w(CastItAllApplication.logTag, "IAB connected");
        final int responseCode = billingResult.getResponseCode();
        // Only BillingResponseCode.OK counts as connected; the code and debug message go to the
        // log, the exception report and the analytics event.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(CastItAllApplication.logTag, "Unable to finish IAB setup " + responseCode + " : " + billingResult.getDebugMessage());
            AppSupport.logException(new Exception("Unable to finish IAB setup " + responseCode + " : " + billingResult.getDebugMessage()));
            AppSupport.logEvent("iab2_billing_setup_error", String.valueOf(retryTask.attempt), billingResult.getDebugMessage());
        } else {
            // All three queries are skipped when the app already has premiumFlag set.
            if (!retryTask.app.premiumFlag) {
                retryTask.app.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryListener(this));
                retryTask.app.queryPurchases(retryTask.context, true);
                retryTask.app.loadSkuPrices(retryTask.app.getApplicationContext());
            }
        }
    }
}
