/*
 * Settings screen built on AdSupportedActivity: it hosts SettingsFragment in R.id.settings, fills
 * the base class's hooks with its own layout, toolbar and cast views, and opens each nested
 * PreferenceScreen as a new SettingsFragment rooted at that screen's key on the back stack. The
 * toolbar's Up button acts like Back, so it leaves a nested screen first, then the activity.
 */
package com.gardelia.video.castitall;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;

import unnamed.ColorResolver;

public final class SettingsActivity extends AdSupportedActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    @Override
    protected void prepareRate() {
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragment,
                        PreferenceScreen preferenceScreen) {
        // A nested screen replaces the current fragment and is tagged and pushed on the back stack
        // under its key, so Back returns to the parent screen; e.g. a screen keyed "advanced"
        // becomes a fragment rooted at "advanced".
        if (preferenceScreen != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new SettingsFragment();
            Bundle args = new Bundle();
            // PreferenceFragmentCompat reads this argument as the key of the screen to show as its
            // root.
            args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.getKey());
            fragment.setArguments(args);
            ft.replace(R.id.settings, fragment, preferenceScreen.getKey());
            ft.addToBackStack(preferenceScreen.getKey());
            ft.commit();
        }

        // Returns true for a null screen as well, reporting the event as handled either way.
        return true;
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }

    @Override
    protected int getBannerLayoutId() {
        return -1;
    }

    @Override
    protected CheckableImageButton getMiniButton() {
        View view = this.findViewById(R.id.cast_icon);
        return (CheckableImageButton) view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected MiniController getMiniController() {
        View view = this.findViewById(R.id.mini_controller);
        return (MiniController) view;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is colored only when PermissionUtils.supportsStatusBarColor is set.
        if (PermissionUtils.supportsStatusBarColor) {
            Window window = getWindow();
            window.setStatusBarColor(ColorResolver.getColor(this, R.color.color_primary_dark));
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the FragmentManager restores the existing fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.settings, new SettingsFragment());
            transaction.commit();
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer itemId;
        // Boxing lets a null item take the same "not handled" path as any item other than home.
        if (item != null) {
            itemId = item.getItemId();
        } else {
            itemId = null;
        }

        if (itemId == null || itemId != android.R.id.home) {
            return false;
        }
        // Up goes to onBackPressed, which pops a nested preference screen from the back stack
        // before finishing the activity.
        this.onBackPressed();
        return true;
    }
}
