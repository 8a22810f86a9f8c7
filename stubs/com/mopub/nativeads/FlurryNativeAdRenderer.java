// Stand-in for the MoPub Flurry mediation adapter's native renderer (the adapter is not served): no mediated
// ad of that network loads, so it supports no ad and renders nothing.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FlurryNativeAdRenderer implements MoPubAdRenderer<BaseNativeAd> {
    public FlurryNativeAdRenderer(FlurryViewBinder viewBinder) {
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return new View(context);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return false;
    }
}
