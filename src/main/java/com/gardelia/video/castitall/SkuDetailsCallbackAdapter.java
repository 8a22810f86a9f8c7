/*
 * Bridges a billing query into an RxJava Single: each subscription hands the stored SKU params
 * builder and the emitter to the application's querySkuDetails, which is left to emit the Boolean
 * result or an error.
 */
package com.gardelia.video.castitall;

import com.android.billingclient.api.SkuDetailsParams;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class SkuDetailsCallbackAdapter implements SingleOnSubscribe<Boolean> {
    private final CastItAllApplication app;
    private final SkuDetailsParams.Builder skuBuilder;

    public SkuDetailsCallbackAdapter(CastItAllApplication castItAllApplication, SkuDetailsParams.Builder builder) {
        this.app = castItAllApplication;
        this.skuBuilder = builder;
    }

    @Override
    public final void subscribe(SingleEmitter<Boolean> skuDetailsResult) {
        this.app.querySkuDetails(this.skuBuilder, skuDetailsResult);
    }
}
