package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gardelia.video.castitall.host.AppHost;
import com.garvelin.utils.ads.GdprManager;
import com.google.android.material.navigation.NavigationView;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;

/** The billing client finds no store and the app stays unpaid; premium-only actions ask for premium and the ad slot is kept; paid (set by the test or a purchase handed by it), no ads and the action runs; the trial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PremiumTest {
    @Test
    public void unpaidActionsAskForPremiumAndPaidOnesRunWithoutAds() throws Exception {
        GdprManager.markGdprConsentDone(RuntimeEnvironment.getApplication()); // consent given on an earlier run
        AppHost host = SettingsTest.startAt("Bookmarks");
        CastItAllApplication app = (CastItAllApplication) RuntimeEnvironment.getApplication();
        // BillingRetryTask started the client's connection; Robolectric has no store service to bind
        assertNotNull(app.billingClient);
        assertTrue(ShadowLog.getLogsForTag(CastItAllApplication.logTag).stream().anyMatch(
                log -> "Unable to finish IAB setup 3 : Billing service unavailable on device.".equals(log.msg)));
        assertFalse(app.isPremiumCached());
        View adSlot = host.current().findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, adSlot.getVisibility());
        host.act("click add_bookmark");
        assertNotNull(host.find("Bookmarks are a premium feature"));
        host.act("click get_premium"); // the client, not connected, fails to give the prices
        assertTrue(host.screen(), host.screen().contains("The purchase failed (code 6): Unable to get prices: Service connection is disconnected. : -1"));
        host.act("back");
        assertNull(host.find("bookmark_address"));

        host.act("click add_bookmark");
        app.premiumFlag = true; // paid while the prompt shows: set by the test alone
        host.act("click get_premium"); // the offer fails again and its caller, told, adds the bookmark now
        assertNotNull(host.find("bookmark_address"));
        host.act("back");
        host.act("back"); // the failure's dialog under it
        ((AdSupportedActivity) host.current()).refreshUi();
        host.settle();
        assertEquals(View.GONE, adSlot.getVisibility());
        NavigationView nav = host.current().findViewById(R.id.nav_drawer_items);
        assertFalse(nav.getMenu().findItem(R.id.nav_try_premium).isVisible());
        host.act("click add_bookmark");
        assertNotNull(host.find("bookmark_address"));
    }

    private static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"token\"}", "");
    }

    @Test
    public void onlyAPurchasedPremiumSkuMakesTheAppPaid() throws Exception {
        CastItAllApplication app = (CastItAllApplication) RuntimeEnvironment.getApplication();
        GdprManager.markGdprConsentDone(app); // consent given on an earlier run
        AppHost host = SettingsTest.startAt("Bookmarks");
        View adSlot = host.current().findViewById(R.id.ad_layout);
        // the store's answers to the app's purchases listener, handed by the test
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        app.onPurchasesUpdated(ok, Collections.singletonList(purchase("other.item", 0)));
        app.onPurchasesUpdated(ok, Collections.singletonList(purchase(CastItAllApplication.PREMIUM_SKUS.get(1), 4))); // pending
        host.settle();
        assertFalse(app.isPremiumCached());
        assertEquals(View.VISIBLE, adSlot.getVisibility());

        app.onPurchasesUpdated(ok, Collections.singletonList(purchase(CastItAllApplication.PREMIUM_SKUS.get(1), 0)));
        host.settle();
        assertTrue(app.isPremiumCached());
        assertEquals(View.GONE, adSlot.getVisibility()); // the purchase listeners were told
    }

    @Test
    public void aRewardedVideoStartsADayLongTrialAndNoRewardNone() throws Exception {
        CastItAllApplication app = (CastItAllApplication) RuntimeEnvironment.getApplication();
        AppHost host = SettingsTest.startAt("Try premium");
        assertNotNull(host.find("Get premium"));
        assertNotNull(host.find("Continue free"));
        host.act("click Start trial"); // the ad stand-in loads nothing and the app goes on
        assertFalse(app.isPremiumCached());

        // The ad network's answers, given by the test: no reward, then a reward.
        Constructor<?> c = Class.forName(AdSupportedActivity.class.getName() + "$RewardedVideoCallback").getDeclaredConstructor(AdSupportedActivity.class);
        c.setAccessible(true);
        MoPubRewardedVideoListener ads = (MoPubRewardedVideoListener) c.newInstance(host.current());
        ads.onRewardedVideoCompleted(Collections.singleton("unit"), MoPubReward.failure());
        ads.onRewardedVideoClosed("unit");
        host.settle();
        assertNotNull(host.find("The trial could not be started"));
        assertFalse(app.isPremiumCached());
        host.act("back");

        ads.onRewardedVideoCompleted(Collections.singleton("unit"), MoPubReward.success("trial", 1));
        ads.onRewardedVideoClosed("unit");
        host.settle();
        assertTrue(host.screen(), host.screen().contains("your premium trial ends in 23:59"));
        assertTrue(CastItAllApplication.isPremium(app));

        AppPrefs.putLong(app, CastItAllApplication.PREF_TRIAL_START, System.currentTimeMillis() - CastItAllApplication.TRIAL_DURATION - 1);
        assertFalse(CastItAllApplication.isPremium(app));
    }

    /** Runs the app's delayed work (the ad start and the consent retries) until a dialog shows or 6 s pass. */
    private static void waitForDialog(AppHost host) throws Exception {
        for (int i = 0; i < 60 && host.dialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // the ad SDK starts on its own threads
            host.settle();
        }
    }

    @Test
    public void adsWaitForAConsentThatIsAskedOnce() throws Exception {
        CastItAllApplication app = (CastItAllApplication) RuntimeEnvironment.getApplication();
        AppHost host = LinksTest.startAndCloseDrawer();
        waitForDialog(host);
        assertNotNull(host.find("personalized_ads_reporting_allow"));
        assertFalse(GdprManager.needsGdprConsent(app));
        host.act("click error_reporting_allow");
        android.app.Dialog consent = host.dialog();
        host.act("click Done");
        assertNotNull(host.find("Please choose Allow or Disallow for every item."));
        host.act("back");
        consent.findViewById(R.id.domain_reporting_disallow).performClick();
        consent.findViewById(R.id.personalized_ads_reporting_disallow).performClick();
        ((unnamed.AppDialog) consent).getButton(unnamed.DialogAction.POSITIVE).performClick(); // Done
        host.settle();
        assertTrue(GdprManager.needsGdprConsent(app));
        assertTrue(AppSettings.getDisablePersonalizedAds());

        AppHost again = new AppHost();
        again.start();
        waitForDialog(again);
        assertNull(again.screen(), again.find("personalized_ads_reporting_allow"));
    }
}
