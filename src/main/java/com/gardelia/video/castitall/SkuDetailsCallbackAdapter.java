package com.gardelia.video.castitall;

import com.android.billingclient.api.SkuDetailsParams;

import unnamed.SkuDetailsListener;
import unnamed.SkuDetailsResult;

/**
 * Passes each SKU details result to the application together with the builder captured at
 * construction.
 */
public final class SkuDetailsCallbackAdapter implements SkuDetailsListener {
    private final CastItAllApplication app;
    private final SkuDetailsParams.Builder skuBuilder;

    public SkuDetailsCallbackAdapter(CastItAllApplication castItAllApplication, SkuDetailsParams.Builder builder) {
        this.app = castItAllApplication;
        this.skuBuilder = builder;
    }

    @Override
    public final void onSkuDetails(SkuDetailsResult skuDetailsResult) {
        this.app.querySkuDetails(this.skuBuilder, skuDetailsResult);
    }
}
