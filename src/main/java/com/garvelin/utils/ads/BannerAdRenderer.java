/*
 * Renders banner-backed native ads by putting the banner's live view into an inflated LinearLayout
 * slot. createAdView inflates the configured layout, and renderAdView later moves the banner into
 * it. supports() limits this renderer to BannerNativeAd instances.
 */
package com.garvelin.utils.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;

class BannerAdRenderer implements MoPubAdRenderer<BannerNativeCustomEventNative.BannerNativeAd> {

    private final LayoutConfig layoutConfig;

    public BannerAdRenderer(LayoutConfig layoutCfg) {
        layoutConfig = layoutCfg;
    }

    @Override
    public void renderAdView(View view, BannerNativeCustomEventNative.BannerNativeAd nativeAd) {
        // Wraps the banner's width, fills the slot's height and centres it.
        LinearLayout.LayoutParams linearWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearWrapParams.gravity = Gravity.CENTER;

        // Expects the inflated layout's root to be a LinearLayout, or this cast throws.
        LinearLayout bannerLayout = (LinearLayout) view;
        View bannerView = nativeAd.getAdView();
        if (bannerView != null) {
            //Remove from old one
            ViewParent viewParent = bannerView.getParent();
            // An Android view can have only one parent, so a banner reused from an earlier slot is
            // detached first. Otherwise addView would throw.
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(bannerView);
            }

            bannerLayout.addView(bannerView, linearWrapParams);
        }

    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing false for attachToRoot lets the ad framework attach the view itself, while the
        // parent's layout params still apply.
        return inflater.inflate(layoutConfig.getLayoutRes(), parent, false);

    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return nativeAd instanceof BannerNativeCustomEventNative.BannerNativeAd;
    }


}
