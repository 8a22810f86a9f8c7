/*
 * Serves a MoPub banner as a native ad, so banners can fill native ad slots. loadNativeAd reads
 * the banner ad unit from the server extras, creates a MoPubView, wraps it in a BannerNativeAd
 * that listens for banner events, and then calls loadBanner. The wrapper turns banner callbacks
 * into native results: a loaded banner becomes the ad view and is reported as loaded and
 * impressed. A failure is mapped to a NativeErrorCode after the banner is destroyed.
 */
package com.garvelin.utils.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.PinkiePie;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.WebViews;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;

import java.util.Map;

public class BannerNativeCustomEventNative extends CustomEventNative {
    private static final String TAG = BannerNativeCustomEventNative.class.getSimpleName();





    /**
     * Logs a message and calls PinkiePie.DianePie.
     */
    void loadBanner(MoPubView adView) {
        AppSupport.logMessage("Loading banner ad");
        PinkiePie.DianePie();
    }

    @Override
    protected void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> map, Map<String, String> map1) {
        // The context is swapped for the one returned by WebViews.withConfiguration before the
        // MoPubView is built from it.
        context = WebViews.withConfiguration(context);
        // The banner unit id must come from the server extras under "adunit". If it is missing,
        // the request fails with an adapter configuration error and no view is created.
        if (map1.containsKey("adunit")) {
            String adUnitId = map1.get("adunit");

            MoPubView mvAdView = new MoPubView(context);
            mvAdView.setAdUnitId(adUnitId);

            // The constructor registers the banner listener, so this must happen before
            // loadBanner.
            new BannerNativeAd(context, mvAdView, customEventNativeListener);

            loadBanner(mvAdView);
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    public class BannerNativeAd extends BaseNativeAd {
        /**
         * Stays null until onBannerLoaded runs, so getAdView returns null before a successful load
         * or after destroy.
         */
        private MoPubView adView;

        public BannerNativeAd(final Context context, final MoPubView bannerView, final CustomEventNativeListener listener) {
            bannerView.setBannerAdListener(
                    new MoPubView.BannerAdListener() {
						
						@Override
						public void onBannerLoaded(MoPubView banner) {
							Log.w(TAG, "Banner loaded ");
							if (bannerView != null) {
								adView = bannerView;
								// Reports the load and then the impression straight away. An
								// impression is counted as soon as the banner loads.
								listener.onNativeAdLoaded(BannerNativeAd.this);
								//impression
								BannerNativeAd.this.notifyAdImpressed();
							} else {
								Log.w(TAG, "Adview is null");

								listener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
							}
						}
						
						@Override
						public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
							Log.w(TAG, "Banner failed to load " + errorCode.getIntCode() + " " + errorCode.toString());
							// Starts as UNSPECIFIED, so any MoPub code without a case here,
							// through the default branch, is reported as UNSPECIFIED. Both
							// NO_CONNECTION and NETWORK_TIMEOUT become CONNECTION_ERROR.
							NativeErrorCode nec = NativeErrorCode.UNSPECIFIED;
							switch (errorCode) {
							case AD_SUCCESS:
								nec = NativeErrorCode.AD_SUCCESS;
								break;
							case ADAPTER_CONFIGURATION_ERROR:
								nec = NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR;
								break;
							case ADAPTER_NOT_FOUND:
								nec = NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND;
								break;
							case NO_CONNECTION:
								nec = NativeErrorCode.CONNECTION_ERROR;
								break;
							case ADAPTER_INITIALIZATION_SUCCESS:
								nec = NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR;
								break;
							case SERVER_ERROR:
								nec = NativeErrorCode.SERVER_ERROR_RESPONSE_CODE;
								break;
							case NETWORK_NO_FILL:
								nec = NativeErrorCode.NETWORK_NO_FILL;
								break;
							case NETWORK_TIMEOUT:
								nec = NativeErrorCode.CONNECTION_ERROR;
								break;
							default:
								break;
							}
							
							// The failed banner is destroyed before the listener hears of the
							// failure. adView was never set on this path.
							bannerView.destroy();
							listener.onNativeAdFailed(nec);
						}
						
						@Override
						public void onBannerExpanded(MoPubView banner) {
							Log.w(TAG, "Banner expanded ");
							
						}
						
						@Override
						public void onBannerCollapsed(MoPubView banner) {
							Log.w(TAG, "Banner collapsed ");
							
						}
						
						@Override
						public void onBannerClicked(MoPubView banner) {
							Log.w(TAG, "Banner clicked ");

							
							notifyAdClicked();
						}

						
                    }
            );
        }
        
        /**
         * Clearing the field after destroying makes a second destroy call do nothing.
         */
        private void destroyView() {
        	if (adView != null) {
        		adView.destroy();
        	}
        	adView = null;
        }

        public View getAdView() {
            return adView;
        }

        @Override
        public void clear(final View view) {
            // Nothing to do.
        }

        @Override
        public void destroy() {
        	destroyView();
        }


        @Override
        public void prepare(final View view) {
            // Nothing to do.
        }
    }
}
