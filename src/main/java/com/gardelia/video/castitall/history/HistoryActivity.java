/*
 * Shows the stored history in a RecyclerView fed by a database cursor, with a search box that
 * filters it, a clear-all button, and per-row actions passed in through
 * HistoryAdapter.HistoryListener. Each reload closes the held cursor and queries CastDatabase
 * again with the current query. It then builds a new HistoryAdapter. For non-premium users that
 * adapter is wrapped in a MoPubRecyclerAdapter, which inserts native ads at a fixed position and
 * then at a repeating interval. The cursor is shared state: onResume reopens it through
 * reloadHistory, and onPause and onStop release it through closeCursor.
 */
package com.gardelia.video.castitall.history;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import unnamed.AppDialog;
import unnamed.DialogAction;

public class HistoryActivity extends BaseDrawerActivity {
    private static final String TAG3 = HistoryActivity.class.getSimpleName();
    private RecyclerView historyList;
    private View clearAllButton;
    private CheckableImageButton castIcon;
    private SearchView searchView;
    /**
     * Null while premium; otherwise the ad wrapper attached to historyList, exposed through the
     * listener so view holders can turn wrapped positions back into cursor rows.
     */
    private MoPubRecyclerAdapter nativeAdapter = null;
    /**
     * The same object is handed to the current HistoryAdapter, so every replacement here is
     * followed by giving the adapter the new cursor, in reloadHistory or refreshAfterDelete.
     */
    private Cursor cursor;

    /**
     * A single instance serves every adapter that reloadHistory builds, and it routes row actions
     * to the base activity's helpers.
     */
    private final HistoryAdapter.HistoryListener adapterListener = new HistoryAdapter.HistoryListener() {
        @Override
        public MoPubRecyclerAdapter getAdapter() {
            // Reads the field on each call rather than capturing it, so a holder clicked after a
            // reload sees the current wrapper, or null.
            return nativeAdapter;
        }

        @Override
        public void onCreateShortcut(HistoryItem historyItem) {
            addToHomescreen(historyItem.getTitle(), historyItem.getUrl(), null);
        }

        @Override
        public void onRemoveItem(HistoryItem historyItem, int position) {
            // The position is the cursor row index already computed by the view holder, and
            // refreshAfterDelete passes it to the adapter's removal notice.
            CastDatabase.deleteHistory(historyItem.getId());
            refreshAfterDelete(position);
        }

        @Override
        public void onUrlClick(String url) {
            openUrl(url);
        }

        @Override
        public void onAddBookmark(HistoryItem historyItem) {
            addBookmark(historyItem.getUrl(), historyItem.getTitle());
        }
    };

    private HistoryAdapter adapter;
    /**
     * The last search text given to loadCursor, reused by onResume and refreshAfterDelete so they
     * rerun the same search; clear-all and refreshUi reset it to null.
     */
    private String query = null;

    /**
     * Requeries with the stored search instead of rebuilding the adapter, so RecyclerView receives
     * a single-item removal; the new cursor reaches the adapter before the notice so rebinds read
     * the post-delete rows.
     */
    private void refreshAfterDelete(int position) {
        closeCursor();
        cursor = loadCursor(query);
        adapter.removeItem(cursor, position);
        updateEmptyState(cursor.getCount());
    }

    /**
     * A count of zero or less swaps the list for the empty view, so a search with no matches shows
     * it as well.
     */
    private void updateEmptyState(int count) {
        if (count <= 0) {
            historyList.setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * Nulling the field means the second of onPause and onStop passes null rather than the already
     * released cursor.
     */
    private void closeCursor() {
        CastDatabase.closeQuietly(cursor);
        cursor = null;
    }

    /**
     * Leaves nativeAdapter assigned; callers that want it gone clear the field themselves. An
     * IllegalStateException from destroy is logged so teardown and reloads carry on.
     */
    private void destroyAdAdapter() {
        if (nativeAdapter != null) {
            try {
                nativeAdapter.destroy();
            } catch (IllegalStateException ex) {
                Log.w(TAG3, ex);
            }
        }
    }

    @Override
    protected int getBannerContainer() {
        return R.id.drawer_layout;
    }

    @Override
    protected int isInterstitialReady() {
        return R.id.nav_drawer_items;
    }

    @Override
    protected int getBannerLayoutId() {
        return -1;
    }


    @Override
    protected CheckableImageButton getMiniButton() {
        return castIcon;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.history_layout;
    }

    @Override
    protected MiniController getMiniController() {
        return findViewById(R.id.mini_controller);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Only wires views here; the list is first filled in onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        historyList = (RecyclerView) findViewById(R.id.history_list);
        historyList.setLayoutManager(new RecyclerViewLinearLayout(this));

        clearAllButton = findViewById(R.id.clear_all_history);

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive action clears the table and reloads with a null query, which also
                // resets the stored search.
                AppDialog.DialogBuilder d = new AppDialog.DialogBuilder(HistoryActivity.this);
                d.setTitle(R.string.clear_all_history_dialog_title);
                d.setMessage(R.string.clear_all_history_dialog_message);
                d.setPositiveButton(R.string.clear_dialog_button);
                d.setPositiveListener(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(final AppDialog dialog, final DialogAction which) {
                        CastDatabase.clearHistory();
                        reloadHistory(null);
                    }
                });
                d.setNegativeButton(R.string.cancel_dialog_button);
                d.setNegativeListener(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(final AppDialog dialog, final DialogAction which) {
                        dialog.dismiss();
                    }
                });

                DialogUtils.showDialogSafely(d.build(), HistoryActivity.this);
            }
        });

        castIcon = findViewById(R.id.cast_icon);
        searchView = findViewById(R.id.search_view);
        // Runs on every layout pass, hiding the title, cast icon and clear-all button while the
        // search view is expanded and restoring them once it is iconified.
        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (searchView.isIconified()) {
                    findViewById(R.id.title).setVisibility(View.VISIBLE);
                    findViewById(R.id.cast_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.clear_all_history).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.title).setVisibility(View.GONE);
                    findViewById(R.id.cast_icon).setVisibility(View.GONE);
                    findViewById(R.id.clear_all_history).setVisibility(View.GONE);
                }
            }
        });
        // Submitting and every keystroke both rerun the query, so each change builds a new cursor
        // and adapter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                reloadHistory(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                reloadHistory(query);
                return true;
            }
        });
        // Depends on the SearchView layout holding a search_edit_frame child whose layout params
        // are margin-based.
        ViewGroup.MarginLayoutParams searchParams = (ViewGroup.MarginLayoutParams) searchView.findViewById(R.id.search_edit_frame).getLayoutParams();
        searchParams.rightMargin = UiUtils.dpToPx(4);
    }

    @Override
    protected void onDestroy() {
        destroyAdAdapter();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the cursor while the screen is not in front; the adapter's invalid-cursor check
        // then reports zero items.
        closeCursor();
    }

    @Override
    protected void onResume() {
        super.onResume();

        markInterstitialShown().selectMenuItem(R.id.nav_history);

        // Reloads with the stored query, so returning to the screen keeps the earlier search and
        // reopens the cursor released in onPause.
        reloadHistory(query);
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeCursor();
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        // Rebuilds only once isPremium holds, passing null, so the ad wrapper is dropped;
        // non-premium refreshes leave the list unchanged.
        if (isPremium()) {
            reloadHistory(null);
        }
    }

    protected Cursor loadCursor(String q) {
        // Stores q before searching, so every reload path also updates the remembered search.
        query = q;
        return CastDatabase.searchHistory(query);
    }

    /**
     * The parameter shadows the field; loadCursor copies it into the field.
     */
    public void reloadHistory(String query) {
        closeCursor();
        cursor = loadCursor(query);
        adapter = new HistoryAdapter(this, historyList, cursor, adapterListener);
        if (!isPremium()) {
            //We have an ad
            MoPubNativeAdPositioning.MoPubClientPositioning positioning = new MoPubNativeAdPositioning.MoPubClientPositioning();
            // The first ad sits at wrapped position 1, directly below the first history row.
            positioning.addFixedPosition(1);
            Display display = BitmapUtils.getScreenDisplay();
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.history_item_height);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The repeat interval is the number of whole rows that fit the screen height plus one.
            // For example, a 1920 px display with 120 px rows gives 1920 / 120 + 1 = 17; integer
            // division drops any partial row.
            positioning.enableRepeatingPositions(metrics.heightPixels / itemHeight + 1);
            // The old wrapper is destroyed before the field is overwritten, because afterwards
            // onDestroy could no longer reach it.
            destroyAdAdapter();
            nativeAdapter =
                    new MoPubRecyclerAdapter(HistoryActivity.this, adapter, positioning);
            // Registers renderers for a generic layout and for network-specific layouts, each with
            // the view ids that layout provides.
            AdRendererFactory.registerAdapterRenderers(nativeAdapter,
                    R.layout.list_native_ad_layout_generic,
                    R.id.native_ad_title,
                    R.id.native_ad_text,
                    R.id.native_privacy_information_icon_image,
                    R.id.native_ad_icon_image,
                    R.id.native_call_to_action,
                    R.layout.list_native_ad_layout_facebook,
                    R.layout.list_native_ad_layout_admob,
                    R.id.native_ad_choices_relative_layout,
                    R.layout.list_native_ad_layout_inmobi,
                    R.id.inmobi_native_main_image,
                    R.id.inmobi_primary_ad_view_layout);

            historyList.setAdapter(nativeAdapter);
            getApp().prepareNativeAds();
            MoPubRecyclerAdapter adsAdapter = nativeAdapter;
            PinkiePie.DianePie();
        } else {
            // Attaches the plain adapter, then destroys and drops any wrapper left from an earlier
            // non-premium load, so getAdapter returns null and holders use raw positions.
            historyList.setAdapter(adapter);
            destroyAdAdapter();
            nativeAdapter = null;
        }
        // Uses the cursor's row count rather than the adapter's, so ad slots cannot make an empty
        // history look non-empty.
        updateEmptyState(cursor.getCount());
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }
}
