/*
 * Listener given to queryPurchaseHistoryAsync by BillingStateListener after a successful billing
 * setup; its callback receives the BillingResult and the list of PurchaseHistoryRecord entries.
 */
package com.gardelia.video.castitall;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

class PurchaseHistoryListener implements PurchaseHistoryResponseListener {


    PurchaseHistoryListener(BillingStateListener billingStateListener) {

    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                          List<PurchaseHistoryRecord> list) {
        String tag = CastItAllApplication.logTag;

    }
}
