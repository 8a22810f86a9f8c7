/*
 * Shows local media in four tabs (explorer, videos, images, audio), with a ViewPager kept in step
 * with a TabLayout, plus a search view, a sort dialog and an add-to-playlist button. Selecting a
 * tab, changing or submitting search text, and confirming the sort dialog each call
 * launchPlayerWhenConnected, which reloads the fragment of the current page. Fragments can read
 * the query and sort settings back through getSearchQuery, getSortMode and isSortAscending. Sort
 * settings live in static fields that are loaded from AppPrefs in onCreate and written back by
 * applySortMode, and the last selected tab is stored and restored in onResume. The storage
 * permission state decides whether the pager or the "no permission" view is visible.
 */
package com.gardelia.video.castitall.local;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gardelia.video.castitall.AppPrefs;
import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.ViewProvider;
import com.google.android.material.tabs.TabLayout;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import unnamed.AppDialog;
import unnamed.DialogAction;

public class LocalActivity extends BaseDrawerActivity implements ViewProvider {

    /**
     * Static, so every instance of this activity shares the sort choice; onCreate overwrites it
     * from AppPrefs each time, with NAME as the default.
     */
    private static SortMode sortMode = SortMode.NAME;
    private static boolean sortAscending = true;
    /**
     * Returned by getView for ViewProvider and set through setCachedImageView; it is cleared in
     * onPause, onStop, onResume and onDestroy so a view from an earlier visit is not handed out.
     */
    private ImageView cachedImageView = null;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SearchView searchView;
    private View addToPlaylistButton;
    /**
     * Set to true when the storage check fails; while true, onRequestPermissionsResult handles
     * request code 3 itself instead of passing it to the superclass.
     */
    private boolean pendingPermissionCheck = false;
    private CheckableImageButton castIconButton;

    private MoPubRecyclerAdapter adAdapter = null;

    @Override
    protected int getBannerLayoutId() {
        return -1;
    }

    /**
     * Each constant carries a distinct int, which is the form stored under "sort.sortby" in
     * AppPrefs; lookups only compare these ints for equality.
     */
    protected enum SortMode {
        MOD_DATE(1), SIZE(2), NAME(4), UNSORTED(8);

        private final int value;

        SortMode(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; an unknown stored value falls back to UNSORTED instead
         * of failing, so 4 gives NAME but 3 gives UNSORTED.
         */
        public static SortMode fromValue(int sort) {
            for (SortMode sm : values()) {
                if (sort == sm.value) {
                    return sm;
                }
            }
            return UNSORTED;
        }
    }

    /**
     * Maps the RadioGroup's checked id back to a SortMode through the tag that showSortDialog put
     * on each button; returns null when none of the given buttons has that id, e.g. when the group
     * reports -1 for nothing checked.
     */
    private SortMode getSortModeForButtonId(int checkedId, AppCompatRadioButton... buttons) {
        for (RadioButton button : buttons) {
            if (button.getId() == checkedId) {
                return (SortMode) button.getTag();
            }
        }

        return null;
    }

    /**
     * While Unsorted is checked, the whole ascending/descending group is disabled recursively,
     * since a direction has no meaning without a criterion; any other choice enables it again.
     */
    private void updateSortOrder(AppCompatRadioButton unsortedButton, RadioGroup sortOrderGroup) {
        if (unsortedButton.isChecked()) {
            UiUtils.setEnabledRecursive(false, sortOrderGroup);
        } else {
            UiUtils.setEnabledRecursive(true, sortOrderGroup);
        }
    }

    /**
     * Updates the shared static fields and persists both values under the same keys that onCreate
     * reads, so the choice survives a restart; the first parameter may be any mode, not only NAME.
     */
    private void applySortMode(SortMode sortByName, boolean checked) {
        sortMode = sortByName;
        sortAscending = checked;
        AppPrefs.putBoolean(this, "sort.ascending", checked);
        AppPrefs.putInt(this, "sort.sortby", sortByName.value);
    }

    /**
     * Inverse of getSortModeForButtonId: checks the button whose tag is the given mode, compared
     * by reference, which works because enum constants are singletons; inside one RadioGroup this
     * unchecks the previous button.
     */
    private void checkSortButton(SortMode selectedSortMode, AppCompatRadioButton... buttons) {
        for (RadioButton button : buttons) {
            if (selectedSortMode == button.getTag()) {
                button.setChecked(true);
            }
        }
    }

    // Shows the pager when storage permission is granted, otherwise the "no permission" view
    private void loadRewardedAd(boolean hasPermission) {
        View noPermission = findViewById(R.id.local_media_no_permission);
        if (hasPermission) {
            viewPager.setVisibility(View.VISIBLE);
            noPermission.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            noPermission.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Runs the storage check through PermissionUtils and returns its result; on failure it sets
     * pendingPermissionCheck so a later result for request code 3 is handled in this activity. It
     * does not change which view is visible.
     */
    private boolean setRewardedListener() {
        boolean permissionGranted = PermissionUtils.checkStoragePermission(this);

        if (!permissionGranted) {
            pendingPermissionCheck = true;
        }
        return permissionGranted;
    }

    /**
     * Releases the ad adapter if one exists; onDestroy calls this before super.onDestroy.
     */
    private void shouldShowAds() {
        if (adAdapter != null) {
            adAdapter.destroy();
        }
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }

    protected void setCachedImageView(ImageView cachedImageView) {
        this.cachedImageView = cachedImageView;
    }

    public String getSearchQuery() {
        return searchView.getQuery().toString();
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    @Override
    protected int getBannerContainer() {
        return R.id.drawer_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.local_media_layout;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int isInterstitialReady() {
        return R.id.nav_drawer_items;
    }

    @Override
    protected CheckableImageButton getMiniButton() {
        return castIconButton;
    }

    @Override
    protected MiniController getMiniController() {
        return findViewById(R.id.mini_controller);
    }

    /**
     * On the explorer page, back is offered to the explorer fragment first; the activity handles
     * it normally only when goBack returns false or the fragment has not been instantiated yet.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            LocalExplorerFragment explorerFragment = ((LocalPagerAdapter) viewPager.getAdapter()).getExplorerFragment();
            if (explorerFragment != null) {
                if (explorerFragment.goBack()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castIconButton = findViewById(R.id.cast_icon);
        viewPager = findViewById(R.id.tabs_pager);
        tabLayout = findViewById(R.id.tab_layout);
        // Tab order must match LocalPagerAdapter positions 0 to 3 and the cases in
        // launchPlayerWhenConnected, because tab positions are used directly as page indexes.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.local_activity_tab_explorer));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.local_activity_tab_videos));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.local_activity_tab_images));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.local_activity_tab_audio));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager, stores the index under "webvideo.local.tab" so onResume can
                // restore it, and then reloads the newly shown page.
                viewPager.setCurrentItem(tab.getPosition());
                AppPrefs.putInt(LocalActivity.this, "webvideo.local.tab", tab.getPosition());

                launchPlayerWhenConnected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager selects the matching tab; the position check stops a tab that
                // is already selected from being selected again and re-running onTabSelected.
                if (tabLayout.getSelectedTabPosition() != position) {
                    tabLayout.getTabAt(position).select();
                }
                FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
                // getItem returns the cached fragment, or a new unattached instance if that page
                // was never instantiated; the instanceof test works either way, so the playlist
                // button shows only on the explorer page.
                Fragment item = adapter.getItem(position);
                UiUtils.setVisibleOrGone(item instanceof LocalExplorerFragment, addToPlaylistButton);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LocalPagerAdapter adapter = new LocalPagerAdapter();
        viewPager.setAdapter(adapter);

        //Update permission state
        findViewById(R.id.grant_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grant button only reruns the check; the visible views are switched later by
                // onResume or by a granted permission result.
                setRewardedListener();
            }
        });

        // Runs the first check before any permission result can arrive, so pendingPermissionCheck
        // is already set if access is missing.
        setRewardedListener();

        searchView = findViewById(R.id.search_view);
        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Depends on the search view being laid out again when it expands or collapses:
                // the expanded field hides the title and cast icon, and the collapsed icon shows
                // them again.
                if (searchView.isIconified()) {
                    findViewById(R.id.title).setVisibility(View.VISIBLE);
                    findViewById(R.id.cast_icon).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.title).setVisibility(View.GONE);
                    findViewById(R.id.cast_icon).setVisibility(View.GONE);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The current page reloads on every keystroke as well as on submit, and the
                // fragment reads the text back through getSearchQuery.
                launchPlayerWhenConnected();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                launchPlayerWhenConnected();
                return true;
            }
        });
        ((ViewGroup.MarginLayoutParams) searchView.findViewById(R.id.search_edit_frame).getLayoutParams()).rightMargin = UiUtils.dpToPx(4);

        findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        // The prefs are read only after the listeners are set up, and they replace the static
        // values on every creation; the defaults are ascending and NAME.
        sortAscending = AppPrefs.getPreferences(this).getBoolean("sort.ascending", true);
        sortMode = SortMode.fromValue(AppPrefs.getPreferences(this).getInt("sort.sortby", SortMode.NAME.value));
        addToPlaylistButton = findViewById(R.id.addToPlaylist);
        addToPlaylistButton.setOnClickListener((v) -> {
            showAddAllToPlaylistDialog();
        });
    }

    // Reloads the fragment of the currently selected tab
    private void launchPlayerWhenConnected() {
        int index = viewPager.getCurrentItem();
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        // Each fragment getter stays null until instantiateItem has run for that position, so
        // pages that were never created are skipped instead of being reloaded.
        if (pagerAdapter != null) {
            switch (index) {
                case 0:
                    LocalExplorerFragment localExplorerFragment = ((LocalPagerAdapter) pagerAdapter).getExplorerFragment();
                    if (localExplorerFragment != null) {
                        localExplorerFragment.reloadCurrent();
                    }

                    break;
                case 1:
                    LocalVideosFragment localVideosFragment = ((LocalPagerAdapter) pagerAdapter).getVideosFragment();
                    if (localVideosFragment != null) {
                        localVideosFragment.reload();
                    }
                    break;
                case 2:
                    LocalImagesFragment localImagesFragment = ((LocalPagerAdapter) pagerAdapter).getImagesFragment();
                    if (localImagesFragment != null) {
                        localImagesFragment.reloadImages();
                    }
                    break;
                case 3:
                    LocalAudioFragment audioFragment = ((LocalPagerAdapter) pagerAdapter).getAudioFragment();
                    if (audioFragment != null) {
                        audioFragment.reload();
                    }
                    break;
            }
        }
    }

    private void showAddAllToPlaylistDialog() {
        // Uses getItem, so it acts on the cached explorer fragment; on any other page no dialog is
        // shown.
        LocalPagerAdapter pagerAdapter = ((LocalPagerAdapter) viewPager.getAdapter());
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());

        if (fragment instanceof LocalExplorerFragment) {
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.title(R.string.add_all_to_playlist_dialog_title);
            builder.content(R.string.add_all_to_playlist_dialog_message);
            builder.positiveText(R.string.yes_dialog_button);
            builder.negativeText(R.string.no_dialog_button);
            builder.onNegative((dialog, which) -> dialog.dismiss());
            // The dialog is dismissed before queueAllFiles runs on the explorer fragment.
            builder.onPositive(((dialog, which) -> {
                dialog.dismiss();
                ((LocalExplorerFragment) fragment).queueAllFiles();
            }));

            AppDialog dialog = builder.build();
            DialogUtils.showDialogSafely(dialog, this);
        }
    }

    @Override
    protected void onDestroy() {
        // The ad adapter is destroyed before super.onDestroy, and the cached view is dropped so
        // the activity no longer holds it.
        shouldShowAds();
        super.onDestroy();
        cachedImageView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        cachedImageView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result is handled here only for request code 3 while a check is pending; views switch
        // to the pager only when access is granted, so a denial leaves the "no permission" view in
        // place.
        if (requestCode == 3 && pendingPermissionCheck) {
            PermissionUtils.handlePermissionResult(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean isGranted) {
                    if (isGranted) {
                        refreshPermissionState();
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
        markInterstitialShown().selectMenuItem(R.id.nav_local_media);
        cachedImageView = null;
        if (viewPager != null) {
            // Restores the stored tab and ignores an index that is not below the tab count (4). If
            // that tab is already selected, TabLayout reports a reselection, which is ignored, so
            // no reload happens.
            int index = AppPrefs.getPreferences(this).getInt("webvideo.local.tab", 0);
            if (index < tabLayout.getTabCount()) {
                tabLayout.getTabAt(index).select();
            }
        }

        // If WRITE_EXTERNAL_STORAGE is held, refreshPermissionState checks again through
        // PermissionUtils and shows views from that result. Otherwise the "no permission" view is
        // shown directly, and pendingPermissionCheck is left unchanged.
        boolean permissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionGranted) {
            refreshPermissionState();
        } else {
            loadRewardedAd(permissionGranted);
        }
    }

    /**
     * Checks the permission again and shows the pager or the "no permission" view to match; a
     * failed check also sets pendingPermissionCheck.
     */
    private void refreshPermissionState() {
       loadRewardedAd(setRewardedListener());
    }

    @Override
    protected void onStop() {
        super.onStop();
        cachedImageView = null;
    }

    @Override
    public View getView() {
        // Null after any of the lifecycle methods that clear it, until setCachedImageView is
        // called again.
        return cachedImageView;
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
    }

    private void showSortDialog() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.sort_dialog, null);
        final AppCompatRadioButton unsortedButton = dialogLayout.findViewById(R.id.unsorted);
        // Tags link each button to its SortMode, so the selection can be read back by tag when OK
        // is pressed.
        unsortedButton.setTag(SortMode.UNSORTED);
        final AppCompatRadioButton sortBySize = dialogLayout.findViewById(R.id.sort_by_size);
        sortBySize.setTag(SortMode.SIZE);
        final AppCompatRadioButton sortByModDate = dialogLayout.findViewById(R.id.sort_by_mod_date);
        sortByModDate.setTag(SortMode.MOD_DATE);
        final AppCompatRadioButton sortByName = dialogLayout.findViewById(R.id.sort_by_name);
        sortByName.setTag(SortMode.NAME);
        final AppCompatRadioButton orderAscending = dialogLayout.findViewById(R.id.sort_ascending);
        final AppCompatRadioButton orderDescending = dialogLayout.findViewById(R.id.sort_descending);

        final RadioGroup sortByGroup = dialogLayout.findViewById(R.id.sort_by);
        final RadioGroup sortOrderGroup = dialogLayout.findViewById(R.id.sort_order);

        // The listener is registered before checkSortButton runs, so if the stored mode is
        // UNSORTED, preselecting it already disables the order group.
        sortByGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateSortOrder(unsortedButton, sortOrderGroup);
            }
        });

        AppDialog.Builder dialogBuilder = new AppDialog.Builder(this);
        dialogBuilder.title(R.string.sort_dialog_title);
        dialogBuilder.customView(dialogLayout, true);
        dialogBuilder.positiveText(R.string.ok_dialog_button);
        dialogBuilder.negativeText(R.string.cancel_dialog_button);
        final RadioButton asc = orderAscending;
        dialogBuilder.onPositive(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction dialogAction) {
                // The mode is stored before the reload, because the fragment reads the new values
                // through getSortMode and isSortAscending while it reloads.
                boolean orderByAsc = asc.isChecked();
                SortMode checked = getSortModeForButtonId(sortByGroup.getCheckedRadioButtonId(), sortByName, sortByModDate, sortBySize, unsortedButton);

                applySortMode(checked, orderByAsc);

                launchPlayerWhenConnected();

                dialog.dismiss();
            }

        });
        dialogBuilder.onNegative(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction dialogAction) {
                dialog.dismiss();
            }
        });

        // Preselects the current mode and direction so the dialog opens showing what is in effect.
        checkSortButton(sortMode, sortByName, sortByModDate, sortBySize, unsortedButton);

        if (sortAscending) {
            asc.setChecked(true);
        } else {
            orderDescending.setChecked(true);
        }

        DialogUtils.showDialogSafely(dialogBuilder.build(), this);
    }

    /**
     * FragmentPagerAdapter's instantiateItem returns the fragment that the FragmentManager already
     * holds, for example after recreation, or asks getItem for one. Capturing its result keeps the
     * typed fields pointing at the live fragments, and getItem returns those cached instances once
     * they are known.
     */
    private class LocalPagerAdapter extends FragmentPagerAdapter {

        public LocalVideosFragment videosFragment;
        public LocalExplorerFragment explorerFragment;
        public LocalImagesFragment imagesFragment;
        private LocalAudioFragment audioFragment;
        public LocalPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // Four pages, matching the four tabs that onCreate adds.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    explorerFragment = (LocalExplorerFragment) fragment;
                    break;
                case 1:
                    videosFragment = (LocalVideosFragment) fragment;
                    break;
                case 2:
                    imagesFragment = (LocalImagesFragment) fragment;
                    break;
                case 3:
                    audioFragment = (LocalAudioFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return explorerFragment == null ? LocalExplorerFragment.newInstance() : explorerFragment;
                case 1:
                    return videosFragment == null ? LocalVideosFragment.newInstance() : videosFragment;
                case 2:
                    return imagesFragment == null ? LocalImagesFragment.newInstance() : imagesFragment;
                case 3:
                    return audioFragment == null ? LocalAudioFragment.newInstance() : audioFragment;
            }

            // Reached only for positions outside 0 to 3, which getCount keeps the pager from
            // asking for.
            return null;
        }

        public LocalExplorerFragment getExplorerFragment() {
            return explorerFragment;
        }

        public LocalVideosFragment getVideosFragment() {
            return videosFragment;
        }

        public LocalImagesFragment getImagesFragment() {
            return imagesFragment;
        }

        public LocalAudioFragment getAudioFragment() {
            return audioFragment;
        }
    }
}
