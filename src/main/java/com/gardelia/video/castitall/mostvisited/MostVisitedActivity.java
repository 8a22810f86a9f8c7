/*
 * Hosts the most-visited list, backed by a database cursor that is queried again on each resume
 * and closed on pause and stop. reloadList builds a cursor-backed MostVisitedAdapter and, for
 * users who are not premium, wraps it in a MoPub adapter that inserts native ads. The wrapper is
 * exposed through the listener's getAdapter so rows can map tapped positions back to cursor rows.
 * Row actions come back through that listener as opening a url, a home-screen shortcut or a
 * bookmark. A clear-all button empties the table after confirmation and reloads.
 */
package com.gardelia.video.castitall.mostvisited;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import unnamed.AppDialog;
import unnamed.DialogAction;

public class MostVisitedActivity extends BaseDrawerActivity {

    private RecyclerView mostVisitedList;
    private View clearAllButton;

    private CheckableImageButton castIcon;

    /**
     * The cursor on screen, owned here; the adapter keeps its own reference and sees a close
     * through isClosed, not through this field.
     */
    private Cursor visitedCursor;
    private MostVisitedAdapter mostVisitedAdapter;

    /**
     * Null whenever no ad wrapper is installed; rows read it through the listener on each tap to
     * decide whether positions need mapping.
     */
    private MoPubRecyclerAdapter adRecyclerAdapter = null;

    /**
     * Routes row actions from the adapter to this activity's shortcut, url-opening and bookmark
     * methods.
     */
    private final MostVisitedAdapter.MostVisitedListener adapterListener = new MostVisitedAdapter.MostVisitedListener() {
        @Override
        public MoPubRecyclerAdapter getAdapter() {
            return adRecyclerAdapter;
        }

        @Override
        public void onCreateShortcut(MostVisitedItem item) {
            MostVisitedActivity.this.addToHomescreen(item.getTitle(), item.getUrl(), null);
        }

        @Override
        public void onOpenItem(String url) {
            MostVisitedActivity.this.openUrl(url);
        }

        @Override
        public void onAddBookmark(MostVisitedItem item) {
            addBookmark(item.getUrl(), item.getTitle());
        }
    };

    /**
     * Zero or a negative count hides the list and shows the empty view; any positive count does
     * the reverse.
     */
    private void updateEmptyState(int count) {
        if (count <= 0) {
            mostVisitedList.setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            mostVisitedList.setVisibility(View.VISIBLE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the field after closing means the next reload starts from no cursor.
     */
    private void closeCursor() {
        CastDatabase.closeQuietly(visitedCursor);
        visitedCursor = null;
    }

    /**
     * Only destroys the wrapper and leaves the field set, so a caller that stops using ads must
     * also null it, as the premium branch of reloadList does.
     */
    private void destroyAdAdapter() {
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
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

    /**
     * Protected, so a subclass can supply another cursor to reloadList.
     */
    protected Cursor queryMostVisited() {
        return CastDatabase.getMostVisitedCursor();
    }

    /**
     * Runs on every resume, after clear-all, and from refreshUi once the user is premium; each run
     * requeries and rebuilds the whole adapter chain.
     */
    public void reloadList() {
        // The old cursor is closed before the new one is opened, so repeated reloads leave at most
        // one cursor open here.
        closeCursor();
        visitedCursor = queryMostVisited();
        // A new adapter receives the new cursor; an old adapter still holds the closed one, which
        // its isClosed check handles.
        mostVisitedAdapter = new MostVisitedAdapter(this, mostVisitedList, visitedCursor, adapterListener);

        if (!isPremium()) {
            MoPubNativeAdPositioning.MoPubClientPositioning adPositioning =
                    new MoPubNativeAdPositioning.MoPubClientPositioning();
            // The first ad goes at index 1, after the first item.
            adPositioning.addFixedPosition(1);
            Display display = BitmapUtils.getScreenDisplay();
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.most_visited_item_height);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // Worked example: a 1920-pixel screen and 160-pixel rows give 1920 / 160 + 1 = 13, so
            // the next ad after index 1 comes 13 positions later; integer division drops a partial
            // row.
            display.getMetrics(outMetrics);
            // repeat an ad roughly once per screen of items
            adPositioning.enableRepeatingPositions((outMetrics.heightPixels / itemHeight) + 1);

            // The previous wrapper is destroyed before it is replaced, so its ads are released on
            // every reload.
            destroyAdAdapter();

            adRecyclerAdapter = new MoPubRecyclerAdapter(this, mostVisitedAdapter,
                    adPositioning);
            AdRendererFactory.registerAdapterRenderers(adRecyclerAdapter, R.layout.list_native_ad_layout_generic,
                    R.id.native_ad_title, R.id.native_ad_text, R.id.native_privacy_information_icon_image,
                    R.id.native_ad_icon_image, R.id.native_call_to_action,
                    R.layout.list_native_ad_layout_facebook, R.layout.list_native_ad_layout_admob,
                    R.id.native_ad_choices_relative_layout, R.layout.list_native_ad_layout_inmobi,
                    R.id.inmobi_native_main_image, R.id.inmobi_primary_ad_view_layout);
            // The list shows the wrapper, which passes item rows to mostVisitedAdapter and inserts
            // ads at the positions set above.
            mostVisitedList.setAdapter(adRecyclerAdapter);


            getApp().prepareNativeAds();

            PinkiePie.DianePie();
        } else {
            // Premium users get the plain adapter with no ads. An earlier wrapper is destroyed and
            // cleared, so getAdapter returns null.
            mostVisitedList.setAdapter(mostVisitedAdapter);
            destroyAdAdapter();
            adRecyclerAdapter = null;
        }
        // The empty state follows the cursor's row count, not the wrapped count, so ads alone
        // never make the list visible.
        updateEmptyState(visitedCursor.getCount());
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
        return castIcon;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.most_visited_layout;
    }

    @Override
    protected MiniController getMiniController() {
        return (MiniController) findViewById(R.id.mini_controller);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostVisitedList = (RecyclerView) findViewById(R.id.most_visited_list);
        mostVisitedList.setLayoutManager(new RecyclerViewLinearLayout(this));
        clearAllButton = findViewById(R.id.clear_all_most_visited);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(MostVisitedActivity.this);
                builder.setTitle(R.string.clear_all_most_visited_dialog_title);
                builder.setMessage(R.string.clear_all_most_visited_dialog_message);
                builder.setPositiveButton(R.string.clear_dialog_button);
                builder.setPositiveListener(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        // The table is cleared first, then reloadList requeries so the list and
                        // the empty view reflect the empty result.
                        CastDatabase.clearMostVisited();
                        reloadList();
                    }
                });
                builder.setNegativeButton(R.string.cancel_dialog_button);
                builder.setNegativeListener(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction action) {
                        dialog.dismiss();
                    }
                });
                // The dialog is shown only while the activity is alive, because showing a dialog
                // on a finishing activity can fail.
                if (UiUtils.isActivityAlive(MostVisitedActivity.this))
                    builder.show();
            }
        });
        castIcon = (CheckableImageButton) findViewById(R.id.cast_icon);
    }

    @Override
    protected void onDestroy() {
        // The ad wrapper is destroyed before the base class tears the activity down.
        destroyAdAdapter();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cursor is closed while paused; onResume opens a new one through reloadList.
        closeCursor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloadList here replaces the cursor that onPause or onStop closed.
        markInterstitialShown().selectMenuItem(R.id.nav_most_visited);
        reloadList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeCursor();
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        // Only a premium refresh reloads, which replaces the ad wrapper with the plain adapter; a
        // non-premium refresh leaves the list as it is.
        if (isPremium()) {
            reloadList();//To remove ads
        }
    }
}
