/*
 * Shows the play history as a single list or, on tablets wide enough for two 320dp columns, as a
 * grid, and lets the user cast, play, download, share, rename, remove or queue each entry.
 * reloadList reads the history from CastDatabase on the IO scheduler and, back on the main thread,
 * builds a new RecentVideosAdapter each time, wrapping it in a MoPubRecyclerAdapter with a native
 * ad slot unless the user is premium. The list is reloaded on every resume, after the history is
 * cleared and on refreshUi for premium users. Row actions arrive through itemListener, whose
 * callbacks hand the work to PlaybackLauncher, DownloadHelper, QueueHelper or CastDatabase.
 */
package com.gardelia.video.castitall.recentvideos;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.PlaybackLauncher;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.DbQueueItem;
import com.gardelia.video.castitall.db.QueueItem;
import com.gardelia.video.castitall.download.DownloadHelper;
import com.gardelia.video.castitall.download.DownloadType;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.android.utils.widgets.SpacingItemDecoration;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.ArrayList;

import unnamed.AppDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;

public class RecentVideosActivity extends BaseDrawerActivity {

    private static final String logTag = RecentVideosActivity.class.getSimpleName();
    /**
     * Ad wrapper around recentAdapter; null before the first load and for premium users, destroyed
     * before each replacement and in onDestroy.
     */
    private MoPubRecyclerAdapter moPubAdapter = null;
    /**
     * Its checked state, seeded from AppSettings.getProxyVideosAlways in onCreate, is passed to
     * PlaybackLauncher on every cast.
     */
    private AppCompatCheckBox routeThroughPhoneCheckBox;
    private CheckableImageButton castIconButton;
    /**
     * Replaced on every reload and null until the first load finishes, which is why the callbacks
     * check it for null.
     */
    private RecentVideosAdapter recentAdapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private View topLayout;
    private View clearAllButton;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recent_videos_layout;
    }

    @Override
    protected MiniController getMiniController() {
        return (MiniController) this.findViewById(R.id.mini_controller);
    }

    @Override
    protected CheckableImageButton getMiniButton() {
        // Returns null until onCreate has looked the button up at its end.
        return this.castIconButton;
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
    protected boolean shouldHideAds() {
        // This screen does not hide ads through this override; premium status is checked
        // separately in reloadList.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.recyclerView = findViewById(R.id.recent_videos_list);
        this.routeThroughPhoneCheckBox = findViewById(R.id.route_video_through_phone);
        this.routeThroughPhoneCheckBox.setChecked(AppSettings.getProxyVideosAlways());
        this.topLayout = findViewById(R.id.top_layout);
        this.emptyView = findViewById(R.id.recent_empty);
        int padding = UiUtils.dpToPx(8);
        Point screenSize = BitmapUtils.getScreenSize();
        int portraitWidthPx = UiUtils.dpToPx(320) + padding;
        // Integer division of the screen width by one column's width plus padding. At a density
        // where dpToPx(320) is 640 and dpToPx(8) is 16, a 1280 px screen gives 1280 / 656 = 1
        // column and a 2560 px screen gives 3.
        int spanCount = (int) Math.floor((double) (screenSize.x / portraitWidthPx));
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.topLayout.getLayoutParams();
        View truncatedVideoInfo = findViewById(R.id.route_video_through_phone_label);
        // Phones, and tablets too narrow for two columns, get a linear list with the route label
        // stretched by weight 1; otherwise a grid of spanCount columns with spacing decoration and
        // weight 0 on the label. Both branches set the same left margin on the top layout.
        if (!UiUtils.isTablet(this) || spanCount < 2) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) truncatedVideoInfo.getLayoutParams();
            lp.weight = 1.0f;
            this.recyclerView.setLayoutManager(new RecyclerViewLinearLayout(this));
            margin.leftMargin = getResources().getDimensionPixelSize(R.dimen.recent_videos_route_text_left_margin);
        } else {
            this.recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    // An IndexOutOfBoundsException thrown in a layout pass is logged and reported
                    // through AppSupport instead of propagating, so it ends that pass without
                    // crashing the activity.
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(RecentVideosActivity.logTag, "meet a IOOBE in RecyclerView", e);
                        AppSupport.logException(e);
                    }
                }
            });
            this.recyclerView.addItemDecoration(new SpacingItemDecoration(padding));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) truncatedVideoInfo.getLayoutParams();
            lp.weight = 0.0f;
            margin.leftMargin = getResources().getDimensionPixelSize(R.dimen.recent_videos_route_text_left_margin);
        }
        this.clearAllButton = findViewById(R.id.clear_all_recent_videos);
        this.clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history is cleared on the click thread; the reload that follows reads it
                // again in the background and, when it is empty, shows the empty view.
                CastDatabase.clearPlayHistory();
                reloadList();
            }
        });
        this.castIconButton = (CheckableImageButton) this.findViewById(R.id.cast_icon);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad adapter before the base class tears the activity down.
        this.destroyAdAdapter();
        super.onDestroy();
    }

    private void destroyAdAdapter() {
        if (this.moPubAdapter != null) {
            this.moPubAdapter.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 3 with no pending permission of that code on the object returned by
        // markInterstitialShown is handled here; every other result goes to the base class. A
        // grant redraws all rows of the current adapter, and a denial does nothing.
        if (requestCode == 3 && !this.markInterstitialShown().hasPendingPermission(requestCode)) {
            PermissionUtils.handlePermissionsResult(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted && recentAdapter != null) {
                        recentAdapter.notifyDataSetChanged();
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
        // Runs on every resume, so the adapters are rebuilt from the stored history each time the
        // screen comes back.
        markInterstitialShown().selectMenuItem(R.id.nav_recent_videos);
        this.reloadList();
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        // Only premium users trigger a reload here, which swaps any ad adapter for the plain one.
        if (this.isPremium()) {
            this.reloadList();
        }
    }

    /** Loads the play history in the background and shows it, with native ads unless the user is premium. */
    public void reloadList() {
        // Holds the observer below so it is disposed together with the activity's other
        // subscriptions.
        CompositeDisposable disposablesHolder = this.getDisposables();
        Observable task = Observable.create(new ObservableOnSubscribe<ArrayList<DbQueueItem>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<DbQueueItem>> emitter) {
                // Emits one snapshot of the history and never calls onComplete; the isDisposed
                // check skips the database read when the subscription is already gone.
                if (!emitter.isDisposed()) {
                    emitter.onNext(CastDatabase.getPlayHistoryList());
                }
            }
        });
        Observable task2 = task.subscribeOn(IoScheduler.io())
                .observeOn(MainThreadScheduler.mainThread());
        DisposableObserver observer = new DisposableObserver<ArrayList<DbQueueItem>>() {
            @Override
            public void onNext(ArrayList<DbQueueItem> data) {
                // A fresh adapter is built for each emission, so row state from an earlier load is
                // dropped.
                recentAdapter = new RecentVideosAdapter(RecentVideosActivity.this, recyclerView, data, itemListener);
                if (!isPremium()) {
                    MoPubNativeAdPositioning.MoPubClientPositioning positioning = new MoPubNativeAdPositioning.MoPubClientPositioning();
                    // Fixed position 1 places one ad slot at index 1 of the combined list, that
                    // is, as the second row.
                    positioning.addFixedPosition(1);
                    // The previous ad adapter is destroyed before the new wrapper takes its place.
                    destroyAdAdapter();
                    moPubAdapter = new MoPubRecyclerAdapter(RecentVideosActivity.this, recentAdapter, positioning);
                    AdRendererFactory.registerAdapterRenderers(moPubAdapter, R.layout.list_native_ad_layout_generic, R.id.native_ad_title, R.id.native_ad_text,
                            R.id.native_privacy_information_icon_image, R.id.native_ad_icon_image, R.id.native_call_to_action,
                            R.layout.list_native_ad_layout_facebook, R.layout.list_native_ad_layout_admob,
                            R.id.native_ad_choices_relative_layout, R.layout.list_native_ad_layout_inmobi, R.id.inmobi_native_main_image, R.id.inmobi_primary_ad_view_layout);
                    recyclerView.setAdapter(moPubAdapter);
                    getApp().prepareNativeAds();
                    MoPubRecyclerAdapter adapter = moPubAdapter;
                    PinkiePie.DianePie();
                } else {
                    // The plain adapter is set before the old ad adapter is destroyed and cleared,
                    // so the view is never left holding a destroyed adapter.
                    recyclerView.setAdapter(recentAdapter);
                    destroyAdAdapter();
                    moPubAdapter = null;
                }

                // An empty history hides the list, the top controls and the clear button and shows
                // only the empty view; any other list shows them and hides the empty view.
                if (data.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    clearAllButton.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    clearAllButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(Throwable e) {
                // Errors from the history read are passed to the base class's showError.
                RecentVideosActivity.this.showError(e);
            }

            @Override
            public void onComplete() {

            }
        };
        // subscribeWith returns the same observer, which is then added to the CompositeDisposable.
        task2.subscribeWith(observer);
        disposablesHolder.add((Disposable) observer);
    }

    /**
     * Field initializer, so the listener exists before onCreate and is passed to every new
     * RecentVideosAdapter; its callbacks read the current recentAdapter and moPubAdapter fields at
     * the time they run.
     */
    private RecentVideosListener itemListener = new RecentVideosListener() {
        @Override
        public MoPubRecyclerAdapter getAdapter() {
            // Returns null for premium users and before the first load.
            return moPubAdapter;
        }

        @Override
        public void renameVideo(final QueueItem item, final int position) {
            String name;
            // The dialog is prefilled with the item's getUserAgent value when that is non-empty,
            // otherwise with its title.
            if (TextUtils.isEmpty(item.getUserAgent())) {
                name = item.getTitle();
            } else {
                name = item.getUserAgent();
            }

            AppDialog.DialogBuilder dialogBuilder = new AppDialog.DialogBuilder(RecentVideosActivity.this);
            dialogBuilder.title(R.string.change_video_name);
            dialogBuilder.inputType(1);
            dialogBuilder.input(getString(R.string.change_video_name_hint), name, new AppDialog.InputCallback() {
                @Override
                public void onInput(AppDialog dialog, CharSequence input) {
                    // Empty input is ignored; otherwise the title is stored under the item's
                    // getPosition value, and the returned item replaces the row at the adapter
                    // position.
                    if (!TextUtils.isEmpty(input)) {
                        DbQueueItem info = CastDatabase.updateListTitle(item.getPosition(), input.toString());
                        if (recentAdapter != null) {
                            recentAdapter.setItem(info, position);
                            recentAdapter.notifyItemChanged(position);
                        }
                    }
                }
            });
            dialogBuilder.show();
        }

        @Override
        public void onCastWithImage(WebVideo video, String url, ImageView image) {
            // Casts using the url argument, the current state of the route checkbox and the
            // video's page URL and title.
            PlaybackLauncher.playVideo(RecentVideosActivity.this, video, url, routeThroughPhoneCheckBox.isChecked(), video.getPageUrl(), video.getTitle());
        }

        @Override
        public void onDownload(WebVideo mediaInfo, String preferredMimeType) {
            Uri videoURI = Uri.parse(preferredMimeType);
            // Starts a video download for mediaInfo, passing preferredMimeType through as given.
            DownloadHelper.startDownload(RecentVideosActivity.this, mediaInfo, preferredMimeType, DownloadType.VIDEO);
        }

        @Override
        public void onCast(WebVideo mediaInfo, String preferredMimeType) {
            // Marks the video selected before handing it to PlaybackLauncher with the same
            // arguments that onCastWithImage uses.
            mediaInfo.setSelected(true);
            PlaybackLauncher.playVideo(RecentVideosActivity.this, mediaInfo, preferredMimeType, routeThroughPhoneCheckBox.isChecked(), mediaInfo.getPageUrl(), mediaInfo.getTitle());
        }

        @Override
        public void onPlay(WebVideo mediaInfo, WebVideo.OtherSource otherSource) {
            // Opens the video in an external player with the chosen alternative source.
            PlaybackLauncher.openWithExternalPlayer(RecentVideosActivity.this, mediaInfo, otherSource);
        }

        @Override
        public void onShare(WebVideo webVideo, String url) {
            String shareLbl = getString(R.string.video_invitation_share_link_button);
            CastItAllApplication application = getApp();
            Activity sa = RecentVideosActivity.this;
            String videoURL = getString(R.string.invitation_to_watch_video_short_message);
            String title = getString(R.string.invitation_window_title);
            getApp();
            // buildLinkParams is static and builds the params from the url; the invite sends the
            // short message, share label and window title strings together with those params.
            String params = CastItAllApplication.buildLinkParams(url);
            application.sendInvite(sa, videoURL, shareLbl, title, params);
        }

        @Override
        public void openWebPage(String url) {
            RecentVideosActivity.this.openUrl(url);
        }

        @Override
        public void removeVideo(QueueItem item, int position) {
            // The item's getPosition value is the key passed to deletePlayHistory; the adapter row
            // is removed only when at least one stored row was deleted.
            long videoURL = item.getPosition();
            if (CastDatabase.deletePlayHistory(videoURL) > 0) {
                if (recentAdapter != null) {
                    recentAdapter.removeItem(position);
                }
            }
        }

        @Override
        public void onAddToQueue(WebVideo mediaInfo, String preferredMimeType) {
            // Builds the media info with the same page URL and title used for playback and appends
            // it through QueueHelper's single INSTANCE.
            QueueHelper.INSTANCE.addToQueue(RecentVideosActivity.this,
                    PlaybackLauncher.createMediaInfo(RecentVideosActivity.this, mediaInfo, preferredMimeType, mediaInfo.getPageUrl(), mediaInfo.getTitle()));
        }
    };
}
