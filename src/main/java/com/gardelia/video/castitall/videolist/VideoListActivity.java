/*
 * Shows the videos collected for one page, chosen by a tag passed in the launching intent, and
 * routes each item's play, cast, share, download and queue actions to playback, download and queue
 * helpers. On each resume and UI refresh, loadVideos copies the page's cached videos, sorts them,
 * appends proxied videos and rebuilds the list adapter. For non-premium users it also rebuilds a
 * native ad placer. The route-through-phone checkbox, seeded from settings, supplies the flag
 * passed with every cast. transitionImage holds the thumbnail for a cast transition until the next
 * lifecycle callback clears it.
 */
package com.gardelia.video.castitall.videolist;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.AdSupportedActivity;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.PlaybackLauncher;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.ViewProvider;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.download.DownloadHelper;
import com.gardelia.video.castitall.download.DownloadType;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FormatUtils;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.android.utils.widgets.SpacingItemDecoration;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStreamAdPlacer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ColorResolver;

public class VideoListActivity extends AdSupportedActivity implements ViewProvider {
    public static final String TAG6 = VideoListActivity.class.getSimpleName();

    /**
     * Thumbnail view returned by getView for a cast started with an image; set by onCastWithImage
     * and reset to null on resume, pause, stop and destroy so no stale view is kept.
     */
    public ImageView transitionImage = null;

    private RecyclerView recyclerView;

    private View topLayout;

    private AppCompatCheckBox routeThroughPhoneCheckBox;

    private String pageTag;

    private CheckableImageButton castIcon;

    /**
     * Page looked up from the intent's tag in onResume; loadVideos reads videos from it and
     * finishes the activity when it is null.
     */
    private VideoCache.PageTag currentPage;

    /**
     * Current ad placer, or null for premium users or after destroyAds; replaced on every
     * loadVideos.
     */
    private MoPubStreamAdPlacer adPlacer;

    /**
     * Rebuilt on each successful loadVideos and null before the first one, which
     * onRequestPermissionsResult checks.
     */
    private VideoListAdapter adapter;

    /**
     * Handles every item action coming from the list adapter; play, share and download refuse
     * YouTube pages with an error dialog instead of acting.
     */
    private VideoItemMenuListener actionHandler = new VideoItemMenuListener() {

        @Override
        public MoPubRecyclerAdapter getAdapter() {
            // Returns null, so no ad-wrapping adapter is exposed through this listener.
            return null;
        }

        @Override
        public void onPlay(WebVideo video, WebVideo.OtherSource openVideo) {
            if (isYoutubeVideo(video)) {
                DialogUtils.showErrorDialog(VideoListActivity.this, R.string.youtube_error_title, R
                        .string
                        .youtube_error_message);
            } else {
                PlaybackLauncher.openWithExternalPlayer(VideoListActivity.this, video,
                        openVideo);
            }
        }

        @Override
        public void onCast(WebVideo video, String singleUrl) {
            // Casting without an image marks the video selected; the image variant below sets it
            // to false.
            video.setSelected(true);
            // showVideoDetectionWarning supplies the route-through-phone checkbox state as the
            // flag for playVideo.
            PlaybackLauncher.playVideo(VideoListActivity.this, video, singleUrl, showVideoDetectionWarning(), video.getPageUrl(), video.getTitle());
        }

        @Override
        public void onCastWithImage(WebVideo video, String singleUrl, ImageView view) {
            // Kept so getView returns this view while the cast starts.
            transitionImage = view;
            video.setSelected(false);
            PlaybackLauncher.playVideo(VideoListActivity.this, video, singleUrl, showVideoDetectionWarning(), video.getPageUrl(), video.getTitle());
        }

        @Override
        public void onShare(WebVideo video, String singleUrl) {
            if (isYoutubeVideo(video)) {
                DialogUtils.showErrorDialog(VideoListActivity.this, R.string.youtube_error_title, R
                        .string
                        .youtube_error_message);
            } else {
                String messageButtonText = getString(R.string.video_invitation_share_link_button);
                // The invitation link parameters are built from the single source URL, not from
                // the page URL.
                getApp().sendInvite(VideoListActivity.this, getString(R.string
                                .invitation_to_watch_video_short_message),
                        messageButtonText, getString(R.string.invitation_window_title), CastItAllApplication
                                .buildLinkParams
                                        (singleUrl));
            }
        }

        @Override
        public void onDownload(WebVideo video, String singleUrl) {
            if (isYoutubeVideo(video)) {
                DialogUtils.showErrorDialog(
                        VideoListActivity.this,
                        R.string.youtube_error_title, R
                                .string
                                .youtube_error_message
                );
            } else {
                Uri uri = Uri.parse(singleUrl);
                DownloadType type;
                // Every download from this list is started as a plain video download.
                type = DownloadType.VIDEO;
                DownloadHelper.startDownload(VideoListActivity.this,
                        video, singleUrl, type);
            }
        }

        @Override
        public void onAddToQueue(WebVideo currentVideo, String singleUrl) {
            // Add the video to the queue
            QueueHelper.INSTANCE.addToQueue(VideoListActivity.this, PlaybackLauncher.createMediaInfo
                    (VideoListActivity.this, currentVideo, singleUrl, currentVideo.getPageUrl(),
                            currentVideo.getTitle()));
        }
    };

    private VideoCache.Listener storeListener = new VideoCache.Listener() {
        @Override
        public void onVideosChanged() {
        }
    };


    /**
     * Releases the current ad placer and nulls it, so a second call, or a call before any ads
     * exist, does nothing.
     */
    private void destroyAds() {
        if (adPlacer != null) {
            adPlacer.destroy();
            adPlacer = null;
        }
    }

    /**
     * Returns true only when the kept size is not adaptive and the candidate is, so an adaptive
     * source displaces a non-adaptive one; every other pairing, including both adaptive, returns
     * false.
     */
    private boolean isBetterSource(CastDatabase.VideoSize size,
                                   CastDatabase.VideoSize s) {
        boolean res = false;
        if (!size.isAdaptive() && s.isAdaptive()) {
            //The new source is adaptive so it is better
            res = true;
        }
        return res;
    }

    private boolean isYoutubeVideo(WebVideo webVideo) {
        // A plain substring test on the page URL; a null page URL counts as not YouTube.
        return webVideo.getPageUrl() != null && webVideo.getPageUrl().contains("youtube.com/");
    }

    /**
     * pageTag is only used in log messages; the videos come from currentPage, which onResume must
     * set first.
     */
    private void loadVideos(String pageTag) {
        if (currentPage != null) {
            ArrayList<WebVideo> videos;
            // Sorting a copy leaves the collection returned by the cache unchanged.
            videos = new ArrayList<>(VideoCache.getInstance().getVideosForTag(currentPage));
            Collections.sort(videos, (f1, f2) -> {
                int ret = 1;
                // Starts true, so a video with no other sources, or only bad ones, counts as just
                // bad.
                boolean f1IsJustBad = true;
                boolean f2IsJustBad = true;

                //Get the other sources and sort them together
                List<WebVideo.OtherSource> fromSources = f1.getOtherSources();
                List<WebVideo.OtherSource> toSources = f2.getOtherSources();

                CastDatabase.VideoSize f1LargestSize = null;
                CastDatabase.VideoSize f2LargestSize = null;

                // One source that is not bad is enough to clear the just-bad flag.
                for (WebVideo.OtherSource source : fromSources) {
                    boolean isVideoBad = CastDatabase.isBadVideo(source.getSource());
                    if (f1IsJustBad && !isVideoBad) {
                        f1IsJustBad = false;
                    }
                    CastDatabase.VideoSize size = CastDatabase.getVideoSize(source.getSource());
                    if (size != null) {
                        // A size replaces the kept one when isBetterSource prefers it or when the
                        // kept size is larger than it; sources with no known size are ignored.
                        if (f1LargestSize == null) {
                            f1LargestSize = size;
                        } else if (isBetterSource(f1LargestSize, size) || f1LargestSize
                                .isLargerThan(size)) {
                            f1LargestSize = size;
                        }
                    }
                }

                for (WebVideo.OtherSource source : toSources) {
                    boolean isVideoBad = CastDatabase.isBadVideo(source.getSource());
                    if (f2IsJustBad && !isVideoBad) {
                        f2IsJustBad = false;
                    }
                    CastDatabase.VideoSize size = CastDatabase.getVideoSize(source.getSource());
                    if (size != null) {
                        if (f2LargestSize == null) {
                            f2LargestSize = size;
                        } else if (isBetterSource(f2LargestSize, size) || f2LargestSize
                                .isLargerThan(size)) {
                            f2LargestSize = size;
                        }
                    }
                }

                // Just-bad videos go after the rest, then videos with a known size come before
                // those without, then the one whose kept size is larger goes after. Ties, and
                // pairs with no size at all, fall back to added time. Example: if f1's sources are
                // all bad and f2 has one good source, ret is 1 and f1 sorts after f2.
                if (f1IsJustBad && !f2IsJustBad) {
                    ret = 1;
                } else if (!f1IsJustBad && f2IsJustBad) {
                    ret = -1;
                } else if (f1LargestSize == null && f2LargestSize != null) {
                    ret = 1;
                } else if (f2LargestSize == null && f1LargestSize != null) {
                    ret = -1;
                } else if (f1LargestSize != null && f2LargestSize != null) {
                    if (f1LargestSize.isLargerThan(f2LargestSize)) {
                        ret = 1;
                    } else if (f2LargestSize.isLargerThan(f1LargestSize)) {
                        ret = -1;
                    } else {
                        // The arguments are swapped, which reverses the helper's order for added
                        // times.
                        ret = FormatUtils.compareLongs(f2.getAddedTime(), f1.getAddedTime());
                    }
                } else {
                    ret = FormatUtils.compareLongs(f2.getAddedTime(), f1.getAddedTime());
                }
                return ret;
            });

            //Add the proxied videos
            List<WebVideo> proxiedVideos = VideoCache.getInstance().getProxyVideosSince
                    (currentPage);
            // Proxied videos are appended after the sorted ones, unsorted, in the order the cache
            // returns them.
            List<WebVideo> totalSet = new ArrayList<>(videos);
            totalSet.addAll(proxiedVideos);

            // With nothing to show, the failure is logged and the activity closes instead of
            // showing an empty list.
            if (totalSet.isEmpty()) {
                String msg = "Could not find videos for " + pageTag;
                AppSupport.logException(new Exception("Could not videos for " + pageTag));
                finish();
            } else {
                MoPubNativeAdPositioning.MoPubClientPositioning positioning =
                        new MoPubNativeAdPositioning.MoPubClientPositioning();
                // One fixed ad slot at adapter position 1, after the first video.
                positioning.addFixedPosition(1);
                // The previous placer is destroyed first because loadVideos runs on every resume
                // and refresh.
                destroyAds();
                if (!isPremium()) {
                    adPlacer = new MoPubStreamAdPlacer(VideoListActivity.this, positioning);
                }
                // adPlacer is still null here for premium users.
                adapter = new VideoListAdapter(VideoListActivity.this,
                        recyclerView, totalSet, actionHandler, adPlacer);

                // Set the adapter on the recycler view
                recyclerView.setAdapter(adapter);
            }
        } else {
            String msg = "Tag is null" + pageTag;
            AppSupport.logException(new Exception("Tag is null " + pageTag));
            finish();
        }
    }

    @Override
    protected void prepareRate() {

    }

    /**
     * Returns the route-through-phone checkbox state, which each cast passes to playVideo.
     */
    protected boolean showVideoDetectionWarning() {
        return routeThroughPhoneCheckBox.isChecked();
    }

    @Override
    public View getView() {
        // Supplies the thumbnail stored by onCastWithImage, or null once a lifecycle callback has
        // cleared it.
        return transitionImage;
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
        return R.layout.video_list_layout;
    }

    @Override
    protected MiniController getMiniController() {
        return findViewById(R.id.mini_controller);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PermissionUtils.supportsStatusBarColor) {
            getWindow().setStatusBarColor(ColorResolver.getColor(this, R.color.color_primary_dark));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ColorResolver.getDrawable(this, R.drawable.ic_back_material);
        // SRC_ATOP tints the arrow white while keeping the drawable's own transparency.
        upArrow.setColorFilter(ColorResolver.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        topLayout = findViewById(R.id.top_layout);
        routeThroughPhoneCheckBox = findViewById(R.id.route_video_through_phone);
        final boolean checked = AppSettings.getProxyVideosAlways();
        routeThroughPhoneCheckBox.setChecked(checked);
        // The checkbox is flashed only when proxying is off, a cast device is connected and no
        // video has been watched yet, after a one-second delay.
        if (!checked && getCastController().isDeviceConnected() && CastDatabase.countWatchedVideos() < 1) {
            routeThroughPhoneCheckBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiUtils.flashRipple(routeThroughPhoneCheckBox);
                }
            }, 1000);
        }

        recyclerView = (RecyclerView) findViewById(R.id.video_list);
        int spacing = UiUtils.dpToPx(8);

        Point screenSize = BitmapUtils.getScreenSize();
        int columnWidth = UiUtils.dpToPx(320) + spacing;
        // Both operands are ints, so the division already truncates. If dpToPx(320) is 640 and
        // spacing is 16, a column needs 656 px and a 1600-px-wide screen gets 2 columns.
        int columns = (int) Math.floor(screenSize.x / columnWidth);

        final ViewGroup.MarginLayoutParams topLayoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
        View labelText = findViewById(R.id.route_video_through_phone_label);
        // A grid is used only on tablets with room for at least two columns; otherwise the list
        // has a single column.
        if (UiUtils.isTablet(this) && columns >= 2) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, columns) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        // An IndexOutOfBoundsException during layout is logged and swallowed, so
                        // the activity keeps running instead of crashing.
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG6, "meet a IOOBE in RecyclerView", e);
                        AppSupport.logException(e);
                    }
                }
            });
            final SpacingItemDecoration itemDecoration = new
                    SpacingItemDecoration(spacing);
            // In grid mode the label gets no extra weight and the header's left margin is reduced
            // by the same 8 dp used as cell spacing.
            recyclerView.addItemDecoration(itemDecoration);
            ((LinearLayout.LayoutParams)labelText.getLayoutParams()).weight = 0;
            topLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen
                    .video_list_route_text_left_padding) - UiUtils.dpToPx(8);
        } else {
            ((LinearLayout.LayoutParams)labelText.getLayoutParams()).weight = 1;
            // In list mode the label takes the free width (weight 1) and the header keeps the full
            // left padding.
            recyclerView.setLayoutManager(new RecyclerViewLinearLayout(this));
            topLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen
                    .video_list_route_text_left_padding);
        }
        castIcon = (CheckableImageButton) findViewById(R.id.cast_icon);
        AppSupport.logEvent("f_videoListShown", null, null);
    }

    @Override
    protected void onDestroy() {
        // The ad placer is released before the base teardown runs.
        destroyAds();
        super.onDestroy();
        transitionImage = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with addListener in onResume so the cache holds no listener from this activity
        // while it is paused.
        VideoCache.getInstance().removeListener(storeListener);
        transitionImage = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only request code 3 is handled here. When it is granted, the whole list is rebound so
        // items reflect the new permission. A null adapter means no list has been built yet.
        if (requestCode == 3) {
            PermissionUtils.handlePermissionResult(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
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
        VideoCache.getInstance().addListener(storeListener);

        // The page tag is reread from the intent on every resume.
        pageTag = getIntent().getStringExtra("key.page.tag");
        if (pageTag == null) {
            AppSupport.logException(new Exception("Got null page tag"));
            finish();
        } else {
            currentPage = VideoCache.getInstance().findTag(pageTag);
            if (currentPage != null) {
                // The found page is marked cleared before its videos load.
                currentPage.setCleared(true);
            }
            // Runs even when currentPage is null; loadVideos then logs and finishes.
            loadVideos(pageTag);
        }
        transitionImage = null;
    }

    @Override
    protected void onStop() {
        // A failure in the base onStop is logged, not rethrown; in that case transitionImage keeps
        // its value.
        try {
            super.onStop();
            transitionImage = null;
        } catch (Throwable t) {
            Log.w(TAG6, t);
            AppSupport.logException(t);
        }
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        // Rebuilds the sorted list, adapter and ad placer for the same page.
        loadVideos(pageTag);
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }
}
