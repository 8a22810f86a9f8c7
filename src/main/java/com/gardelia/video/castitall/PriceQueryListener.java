/*
 * Handles the billing library's SKU details reply for the premium price query. On an OK reply with
 * a non-null list, it appends an entry to the application's premiumPrices for each listed SKU
 * matching one of five fixed product ids, then reports success on the emitter. Any other reply is
 * logged, recorded as an event, and reported through the emitter's onError.
 */
package com.gardelia.video.castitall;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garvelin.android.utils.AppSupport;

import java.util.List;

import io.reactivex.SingleEmitter;

class PriceQueryListener implements SkuDetailsResponseListener {
    final SingleEmitter<Boolean> callback;
    final CastItAllApplication app;

    PriceQueryListener(CastItAllApplication app, SingleEmitter<Boolean> p) {
        this.app = app;
        this.callback = p;
    }

    /**
     * Matching ignores case, and the entry keeps skuString as its id rather than the SKU's own
     * spelling. Each matching item in the list adds an entry, so duplicates in the reply give
     * duplicate prices.
     */
    private void collectMatchingSkus(List<SkuDetails> details, String skuString) {
        for (SkuDetails sku : details) {
            if (sku != null) {
                if (skuString.equalsIgnoreCase(sku.getSku())) {
                    CastItAllApplication.PremiumPrice price = new CastItAllApplication.PremiumPrice(skuString, sku.getPrice(), sku);
                    app.premiumPrices.add(price);
                }
            }
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> list) {
        int response = responseCode.getResponseCode();
        // A null list counts as failure even when the response code is OK.
        if (response == BillingClient.BillingResponseCode.OK && list != null) {
            // The order of these calls sets the order in which entries are appended to
            // premiumPrices.
            collectMatchingSkus(list, "premium.play.special");
            collectMatchingSkus(list, "premium.upgrade");
            collectMatchingSkus(list, "premium.regular.price");
            collectMatchingSkus(list, "premium.starter.price");
            collectMatchingSkus(list, "premium.starter.price.half");
            // Success is reported even when no SKU matched and nothing was added.
            callback.onSuccess(true);
        } else {
            Log.w(CastItAllApplication.logTag, "Unable to get sku details  : " + responseCode.getDebugMessage());
            AppSupport.logException(new Exception("Unable to get sku details  : " + responseCode.getDebugMessage() + " : " + response + " : " + list));
            AppSupport.logEvent("iab2_skuquery_fail", responseCode.getDebugMessage(), String.valueOf(responseCode.getResponseCode()));
            callback.onError(new Throwable("Unable to get prices: " + responseCode.getDebugMessage() + " : " + response + " : " + list));
        }
    }
}
