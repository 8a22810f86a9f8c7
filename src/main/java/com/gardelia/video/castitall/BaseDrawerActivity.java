/*
 * Base activity that sets up a left navigation drawer with its action-bar toggle and a
 * NavigationDrawerHandler, then keeps the handler in step with lifecycle events: resume, activity
 * results and UI refreshes update its menus, permission results go to it when it owns the request
 * code, and Back closes the drawer first. Subclasses supply the view ids for the drawer layout and
 * the navigation view. Two one-time prompts are stored in preferences: the drawer opens on the
 * very first launch, and a "registered as browser" snackbar with an undo action is shown at most
 * once, and only while the drawer is open.
 */
package com.gardelia.video.castitall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;

import unnamed.ColorResolver;

import javax.annotation.OverridingMethodsMustInvokeSuper;

public abstract class BaseDrawerActivity extends AdSupportedActivity {

    /**
     * Id of the DrawerLayout, looked up in onCreate.
     */
    protected abstract int getBannerContainer();

    /**
     * Id of the NavigationView, looked up in onCreate.
     */
    protected abstract int isInterstitialReady();

    /**
     * Called when the drawer starts settling while open; it only offers the one-time browser
     * snackbar.
     */
    protected void showVideoDetectionWarning() {
        offerBrowserSnackbarOnce();
    }


    /**
     * Turns the browser component on with setBrowserEnabled(1) and saves the register setting as
     * true; the snackbar's undo does the opposite with 2 and false.
     */
    public void destroyAds() {
        getApp().setBrowserEnabled(1);
        saveBrowserRegister(true);
    }


    /**
     * This accessor and the next two return fields that are set in onCreate and are null before it
     * runs.
     */
    public DrawerLayout destroyNativeAd() {
        return drawerLayout;
    }

    public ActionBarDrawerToggle isRateUsTestEnabled() {
        return drawerToggle;
    }

    public NavigationDrawerHandler markInterstitialShown() {
        return drawerController;
    }

    /**
     * Marks the app as rated through the drawer handler and logs a rate_used event.
     */
    @Override
    protected void prepareRate() {
        NavigationDrawerHandler drawerController = markInterstitialShown();
        drawerController.markRated();
        AppSupport.logEvent("rate_used", null, null);
    }


    /**
     * True while the left drawer is open; the snackbar and the settling callback depend on it.
     */
    public boolean hideBanner() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Quick preference check before the full method, which tests the same flag again after its
     * drawer check.
     */
    private void offerBrowserSnackbarOnce() {
            if (!AppPrefs.getPreferences(this).getBoolean("webvideo.browser.component.shown", false)) {
                showRegisteredAsBrowserSnackbar();
            }
        }

    private void showRegisteredAsBrowserSnackbar() {
            // If the drawer is closed nothing happens and the flag stays false, so a later call
            // can still show the snackbar.
            if (hideBanner()) {
                SharedPreferences p = AppPrefs.getPreferences(this);
                boolean browserEnabld = p.getBoolean("webvideo.browser.component.shown", false);
                if (!browserEnabld) {
                    // Anchored to R.id.coordinator; the action undoes the registration that
                    // destroyAds applies below.
                    Snackbar s = Snackbar.make(findViewById(R.id.coordinator),
                            R.string.registered_as_browser, Snackbar.LENGTH_LONG)
                            .setAction(R.string.unregister_as_browser,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getApp().setBrowserEnabled(2);
                                            saveBrowserRegister(false);
                                        }
                                    }).setActionTextColor(ColorResolver.getColor(this, R.color.color_accent));
                    ((TextView) s.getView().findViewById(R.id.snackbar_text)).setTextColor(0xffffffff);
                    UiUtils.ellipsizeSnackbar(s);
                    s.show();
                    // Registration is applied as soon as the snackbar shows, and the flag is then
                    // set so it never appears again, even if the user ignores it.
                    destroyAds();
                    AppPrefs.putBoolean(this, "webvideo.browser.component.shown", true);
                }
            }
        }

    /**
     * Keeps the in-memory AppSettings value and the stored preference under
     * pref_browser_register_key in step.
     */
    private void saveBrowserRegister(boolean register) {
            AppSettings.setBrowserRegister(register);
            AppSettings.saveBoolean(this, getResources().getString(R.string.pref_browser_register_key), register);
        }

    private void loadMopubInterstitial() {
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the premium menu after any activity result, whatever the request code.
        drawerController.updatePremiumMenu();
    }

    @Override
    public void onBackPressed() {
        // false from closeDrawerIfOpen means no drawer was closed, so Back goes on: WebBrowser
        // handles it normally, and any other screen returns to WebBrowser, with
        // FLAG_ACTIVITY_CLEAR_TOP clearing the activities above an existing WebBrowser in the
        // task.
        if (!drawerController.closeDrawerIfOpen()) {
            if (this instanceof WebBrowser) {
                super.onBackPressed();
            } else {
                Intent intent = new Intent(this, WebBrowser.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * These four fields are set once in onCreate; every other callback here relies on onCreate
     * having run first.
     */
    private NavigationView navigationView;

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerHandler drawerController;

    @OverridingMethodsMustInvokeSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigationView = findViewById(isInterstitialReady());
        drawerLayout = findViewById(getBannerContainer());

        // Set behavior of Navigation drawer
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {

            /*
             * Called when the drawer state changes
             */
            @Override
            public void onDrawerStateChanged(int newState) {
                // React once the drawer starts settling
                if (newState == DrawerLayout.STATE_SETTLING) {
                    // Reacts only to the STATE_SETTLING transition; an open drawer leads to the
                    // browser snackbar check.
                    if (hideBanner()) {
                        showVideoDetectionWarning();
                    } else {
                        loadMopubInterstitial();
                    }
                }
                // The toggle's own state handling still runs after the custom check.
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
                // Raises the drawer view above its sibling views in drawing order.
                v.bringToFront();
                getSupportActionBar().setTitle("");
                // Clears the title and rebuilds the options menu so it can follow the drawer
                // state; onDrawerClosed does the same.
                invalidateOptionsMenu();




            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle("");
                invalidateOptionsMenu();
            }
        };

        // The toggle has to be registered as a listener for the overridden callbacks above to run.
        drawerLayout.addDrawerListener(drawerToggle);

        // Built after the toggle because the handler receives it.
        drawerController = new NavigationDrawerHandler(this, navigationView, drawerToggle, drawerLayout);



        SharedPreferences prefs = AppPrefs.getPreferences(this);
        boolean shown = prefs.getBoolean("webvideo.drawer.shown", false);
        // First launch opens the drawer and records that; later launches try the snackbar instead,
        // which appears only if the drawer is open at that moment.
        if (!shown) {
            drawerLayout.openDrawer(Gravity.LEFT);
            AppPrefs.putBoolean(this, "webvideo.drawer.shown", true);
        } else {
           offerBrowserSnackbarOnce();
        }

        // The retitling below needs the navigation view and its menu; without them onCreate ends
        // here.
        if (navigationView == null) {
            return;
        }

        Menu menu = navigationView.getMenu();
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.nav_local_media);
        // Picks the tablet or phone title for the local-media entry.
        if (UiUtils.isTablet(this)) {
            item.setTitle(R.string.nav_title_local_media_tablet);
        } else {
            item.setTitle(R.string.nav_title_local_media_phone);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the drawer button click; other items go to the superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request codes the drawer handler is waiting on are routed to it, through
        // PermissionUtils, and forwarded only when the callback reports true; all other codes take
        // the default path.
        if (markInterstitialShown().hasPendingPermission(requestCode)) {
            PermissionUtils.handlePermissionsResult(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(final boolean shown) {
                    if (shown) {
                        markInterstitialShown().onPermissionResult(requestCode, permissions, grantResults);
                    }
                }
            }, requestCode, permissions, grantResults);

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume refreshes both the premium and downloads menus; activity results and refreshUi
        // update only the premium one.
        drawerController.updatePremiumMenu();
        drawerController.updateDownloadsMenu();
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        drawerController.updatePremiumMenu();
        // The ads are refreshed after the premium menu is updated.
        refreshAds();
    }

}
