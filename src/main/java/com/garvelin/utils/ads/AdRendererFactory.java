/*
 * Builds and registers the renderers that MoPub native ads need to turn loaded ads into views.
 * Each public register method takes a set of layout and view ids and sends them through private
 * binder builders (Facebook, media, static). Those binders are wrapped in the matching renderer
 * type, and each renderer is then registered on a target: a MoPubNative loader, a
 * MoPubRecyclerAdapter or a MoPubStreamAdPlacer. Every target also gets a BannerAdRenderer, so
 * banner-backed native ads from BannerNativeCustomEventNative can be shown in the same slots as
 * regular native ads.
 */
package com.garvelin.utils.ads;

import com.gardelia.video.castitall.R;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.Map;

public class AdRendererFactory {

    /**
     * Picks the padded or unpadded banner layout. The recycler adapter and stream placer pass
     * true, and the MoPubNative path passes false.
     */
    protected static BannerAdRenderer createBannerRenderer(boolean padding) {
        LayoutConfig bannerLayoutConfig = new LayoutConfig(padding ? R.layout.native_banner_padding : R.layout.native_banner);
        return new BannerAdRenderer(bannerLayoutConfig);
    }

    /**
     * The title view id is bound both as the title and as the advertiser name, so both values are
     * written into the same view. The privacy id is used as the AdChoices container.
     */
    private static FacebookAdRenderer.FacebookViewBinder createFacebookBinder(int layoutId, int titleId, int textId,
                                                                              int privacyId, int iconId,
                                                                              int callToActionId) {
        return new FacebookAdRenderer.FacebookViewBinder.Builder(layoutId)
                .titleId(titleId)
                .textId(textId)
                .adChoicesRelativeLayoutId(privacyId)
                .adIconViewId(iconId)
                .callToActionId(callToActionId)
                .advertiserNameId(titleId)
                .build();
    }

    /**
     * Registers renderers directly on a MoPubNative loader. This is the only register method that
     * adds a Facebook renderer and sets local extras. The Google Play renderer is added only when
     * supportGooglePlay is true.
     */
    public static void registerRenderers(MoPubNative adView, boolean supportGooglePlay, int layoutId, int titleId, int textId,
                                         int privacyId, int iconId, int callToActionId, int facebookLayoutId, int googlePlayLayoutId,
                                         int adChoicesRelativeLayoutId, int adIconViewId, int adTitleViewId, int adTextViewId) {

        MoPubStaticNativeAdRenderer staticAdRenderer = AdRendererFactory.createStaticRenderer(layoutId,
                titleId, textId, privacyId, iconId, callToActionId);

        FlurryNativeAdRenderer flurryRenderer = AdRendererFactory.createFlurryRenderer(layoutId,
                titleId, textId, privacyId, iconId, callToActionId);

        // Marks requests from this loader with native_banner set to true, so the ad network
        // adapters can read that flag.
        Map<String, Object> localExtras = new HashMap();
        localExtras.put("native_banner", true);
        adView.setLocalExtras(localExtras);
        // The Facebook renderer gets facebookLayoutId and adChoicesRelativeLayoutId. The static
        // and Flurry renderers built above use layoutId and privacyId.
        adView.registerAdRenderer(AdRendererFactory.createFacebookRenderer(facebookLayoutId, titleId, textId, adChoicesRelativeLayoutId, iconId, callToActionId));
        adView.registerAdRenderer(staticAdRenderer);
        if (supportGooglePlay) {
            adView.registerAdRenderer(AdRendererFactory.createGooglePlayRenderer(googlePlayLayoutId, titleId, textId, adChoicesRelativeLayoutId, iconId, callToActionId));
        }
        adView.registerAdRenderer(flurryRenderer);
        adView.registerAdRenderer(createBannerRenderer(false));
    }


    /**
     * Registers the renderers for a RecyclerView adapter. The Google Play renderer is always added
     * here, and there is no Facebook renderer. The banner renderer uses the padded layout.
     */
    public static void registerAdapterRenderers(MoPubRecyclerAdapter adapter, int layoutId, int titleId, int textId,
                                                int privacyId, int iconId, int callToActionId, int facebookLayoutId,
                                                int googlePlayLayoutId, int adChoicesRelativeLayoutId, int adIconViewId,
                                                int adTitleViewId, int adTextViewId) {
        MoPubStaticNativeAdRenderer staticAdRenderer = AdRendererFactory.createStaticRenderer(layoutId,
                titleId, textId, privacyId, iconId, callToActionId);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = AdRendererFactory.createGooglePlayRenderer(googlePlayLayoutId, titleId,
                textId, adChoicesRelativeLayoutId, iconId, callToActionId);

        FlurryNativeAdRenderer flurryRenderer = AdRendererFactory.createFlurryRenderer(layoutId,
                titleId, textId, privacyId, iconId, callToActionId);

        adapter.registerAdRenderer(staticAdRenderer);
        adapter.registerAdRenderer(googlePlayServicesAdRenderer);
        adapter.registerAdRenderer(flurryRenderer);
        adapter.registerAdRenderer(createBannerRenderer(true));
    }


    /**
     * Follows the same registration order and choices as registerAdapterRenderers, but targets a
     * stream ad placer instead of a recycler adapter.
     */
    public static void registerPlacerRenderers(MoPubStreamAdPlacer adapter, int layoutId, int titleId, int textId,
                                               int privacyId, int iconId, int callToActionId, int facebookLayoutId,
                                               int googlePlayLayoutId, int adChoicesRelativeLayoutId, int adIconViewId,
                                               int adTitleViewId, int adTextViewId ) {
        MoPubStaticNativeAdRenderer staticAdRenderer = AdRendererFactory.createStaticRenderer(layoutId,
                titleId, textId, privacyId, iconId, callToActionId);
        
        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = AdRendererFactory.createGooglePlayRenderer(googlePlayLayoutId, titleId,
                textId, adChoicesRelativeLayoutId, iconId, callToActionId);

        FlurryNativeAdRenderer flurryRenderer = AdRendererFactory.createFlurryRenderer(layoutId,
                titleId, textId, privacyId, iconId, callToActionId);

        adapter.registerAdRenderer(staticAdRenderer);
        adapter.registerAdRenderer(googlePlayServicesAdRenderer);
        adapter.registerAdRenderer(flurryRenderer);
        adapter.registerAdRenderer(createBannerRenderer(true));
    }



    /**
     * Binds only the title, text, icon and call-to-action views into a media binder for Google
     * Play Services ads. No privacy icon is bound here.
     */
    private static MediaViewBinder createMediaBinder(int layoutId, int titleId, int textId, int privacyId, int iconId, int callToActionId) {
        MediaViewBinder.Builder vba = new MediaViewBinder.Builder(layoutId);
        vba.titleId(titleId).textId(textId).iconImageId(iconId).callToActionId(callToActionId);
        return vba.build();
    }

    /**
     * Builds the shared static binder. It is used both by the MoPub static renderer and, wrapped,
     * by the Flurry renderer. Unlike the media binder, it also binds the privacy information icon.
     */
    public static ViewBinder createStaticBinder(int layoutId, int titleId, int textId, int privacyId, int iconId,
                                                int callToActionId) {
        ViewBinder.Builder vba = new ViewBinder.Builder(layoutId);
        vba.titleId(titleId).textId(textId).privacyInformationIconImageId(privacyId).iconImageId(iconId).callToActionId(callToActionId);
        return vba.build();
    }

    protected static FacebookAdRenderer createFacebookRenderer(int layoutId, int titleId, int textId, int privacyId, int iconId,
                                                               int callToActionId) {
        FacebookAdRenderer.FacebookViewBinder fvb = createFacebookBinder(layoutId,
                titleId, textId, privacyId, iconId, callToActionId);
        return new FacebookAdRenderer(fvb);
    }


    protected static FlurryNativeAdRenderer createFlurryRenderer(int layoutId, int titleId, int textId, int privacyId, int iconId, int callToActionId) {
        // The Flurry binder is built around the same static ViewBinder, so Flurry ads use the same
        // layout and view ids as MoPub static ads.
        FlurryViewBinder.Builder builder = new FlurryViewBinder.Builder(createStaticBinder(layoutId, titleId, textId, privacyId, iconId, callToActionId));


        FlurryViewBinder flurryViewBinder = builder.build();
        return new FlurryNativeAdRenderer(flurryViewBinder);
    }

    protected static GooglePlayServicesAdRenderer createGooglePlayRenderer(int layoutId, int titleId, int textId,
                                                                           int privacyId, int iconId, int callToActionId) {
        MediaViewBinder googlePlayViewBinder = createMediaBinder(layoutId, titleId, textId, privacyId,
                iconId, callToActionId);
        return new GooglePlayServicesAdRenderer(googlePlayViewBinder);
    }

    protected static MoPubStaticNativeAdRenderer createStaticRenderer(int layoutId, int titleId, int textId, int privacyId,
                                                                      int iconId, int callToActionId) {
        ViewBinder viewBinder = createStaticBinder(layoutId, titleId, textId, privacyId, iconId, callToActionId);
        return new MoPubStaticNativeAdRenderer(viewBinder);
    }

}
