package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;

/** J21: unpaid, premium-only actions ask for premium and the ad slot is kept; paid (set by the test), no ads and the action runs; the trial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PremiumTest {
    @Test
    public void unpaidActionsAskForPremiumAndPaidOnesRunWithoutAds() throws Exception {
        GdprManager.markGdprConsentDone(RuntimeEnvironment.getApplication()); // consent given on an earlier run
        AppHost host = SettingsTest.startAt("Bookmarks");
        View adSlot = host.current().findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, adSlot.getVisibility());
        host.act("click add_bookmark");
        assertNotNull(host.find("Bookmarks are a premium feature"));
        host.act("click get_premium"); // the store is not connected here: the purchase fails
        assertTrue(host.screen(), host.screen().contains("The purchase failed"));
        host.act("back");

        CastItAllApplication app = (CastItAllApplication) RuntimeEnvironment.getApplication();
        app.premiumFlag = true; // paid: set by the test alone
        ((AdSupportedActivity) host.current()).refreshUi();
        host.settle();
        assertEquals(View.GONE, adSlot.getVisibility());
        NavigationView nav = host.current().findViewById(R.id.nav_drawer_items);
        assertFalse(nav.getMenu().findItem(R.id.nav_try_premium).isVisible());
        host.act("click add_bookmark");
        assertNotNull(host.find("bookmark_address"));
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
