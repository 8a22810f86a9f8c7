/*
 * Lists local videos from the MediaStore in a RecyclerView: a grid on tablets wide enough for two
 * or more 320dp items, otherwise a single column. loadVideos queries the MediaStore on an IO
 * scheduler using the host activity's search text and sort settings, then delivers the cursor on
 * the main thread. There it replaces the held cursor, builds a LocalVideoAdapter and, for
 * non-premium users, wraps it in a MoPubRecyclerAdapter with repeating ad slots. The cursor is
 * closed on stop and destroy, and requeried on resume or when the fragment becomes visible. The
 * listener turns item actions into playback, external-player and queue calls through the host
 * LocalActivity.
 */
package com.gardelia.video.castitall.local;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.AdSupportedActivity;
import com.gardelia.video.castitall.PlaybackLauncher;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.gardelia.video.castitall.videolist.VideoItemMenuListener;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.android.utils.widgets.SpacingItemDecoration;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;

public class LocalVideosFragment extends Fragment {
    private final static String TAG = LocalVideosFragment.class.getSimpleName();

    private LocalVideoAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Owned by this fragment: onNext closes a replaced cursor, and closeCursor sets the field to
     * null, which is what lets loadVideos(false) and onResume query again.
     */
    private Cursor cursor;
    /**
     * Search text of the last query, written on the IO thread. onResume compares it with the
     * host's current text to decide whether to requery, and onNext uses it to choose which empty
     * view to show.
     */
    private String searchQuery;

    /**
     * Columns and visible rows computed in onCreateView. Their product sets how often ads repeat.
     */
    private int spanCount = 1;
    private int rowCount;
    /**
     * Null for premium users and before the first load. Item adapters reach it through
     * listener.getAdapter() to map positions back past ad slots.
     */
    private MoPubRecyclerAdapter nativeAdAdapter;
    private View searchEmptyView;

    /**
     * Callbacks invoked by item adapters. Share, download and plain cast do nothing in this
     * fragment.
     */
    VideoItemMenuListener listener = new VideoItemMenuListener() {
        @Override
        public void onShare(WebVideo video, String pageUrl) {

        }

        @Override
        public void onDownload(WebVideo video, String pageUrl) {

        }

        @Override
        public MoPubRecyclerAdapter getAdapter() {
            return nativeAdAdapter;
        }

        @Override
        public void onAddToQueue(WebVideo video, String pageUrl) {
            // Requires the host to be an AppCompatActivity, because of the cast.
            QueueHelper.INSTANCE.addToQueue((AppCompatActivity) getActivity(), PlaybackLauncher.createMediaInfo(getActivity(), video, pageUrl, video.getPageUrl(), video.getTitle()));
        }

        @Override
        public void onCast(WebVideo video, String pageUrl) {

        }

        @Override
        public void onCastWithImage(WebVideo video, String pageUrl, ImageView view) {
            // The tapped thumbnail view is cached on the host before playback starts. Pause, stop,
            // resume and destroy each clear it again.
            getHostActivity().setCachedImageView(view);
            PlaybackLauncher.playVideo((AppCompatActivity) getActivity(), video, pageUrl, false, video.getPageUrl(), video.getTitle());
        }

        @Override
        public void onPlay(WebVideo video, WebVideo.OtherSource otherSource) {
            PlaybackLauncher.openWithExternalPlayer(getActivity(), video, otherSource);
        }
    };

    /**
     * Setting the field to null is what makes the next loadVideos(false) requery.
     */
    private void closeCursor() {
        CastDatabase.closeQuietly(cursor);
        cursor = null;
    }

    /**
     * Runs before a new ad wrapper replaces the old one, and on destroy.
     */
    private void destroyAdapter() {
        if (nativeAdAdapter != null) {
            nativeAdAdapter.destroy();
        }
    }

    /**
     * Casts the attached activity, so this fragment must be hosted by a LocalActivity. Returns
     * null when detached.
     */
    private LocalActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return (LocalActivity) activity;
        } else {
            return null;
        }
    }

    public static Fragment newInstance() {
        return new LocalVideosFragment();
    }

    /**
     * Without force, a query runs only when the fragment is visible and holds no cursor; with
     * force, it always runs. Either way, nothing happens without WRITE_EXTERNAL_STORAGE
     * permission, and the current views stay as they are.
     */
    public void loadVideos(final boolean force) {
        if (force || (getUserVisibleHint() && cursor == null)) {
            if (PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final CompositeDisposable disposables = getHostActivity().getDisposables();
                Observable<Cursor> observable = Observable.create(new ObservableOnSubscribe<Cursor>() {
                    @Override
                    public void subscribe(ObservableEmitter<Cursor> emitter) {
                        if (!emitter.isDisposed()) {
                            // Runs on the IO thread. The query text is recorded before the
                            // MediaStore query so onResume can later detect a change.
                            searchQuery = getHostActivity().getSearchQuery();
                            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME};
                            // The LIKE filter applies to the file path column. Without search
                            // text, the pattern % matches every path; a query cat becomes %cat%
                            // and matches any path containing it.
                            String selection = MediaStore.Video.Media.DATA + " LIKE ?";
                            String[] selectionArgs = {
                                    "%"
                            };
                            if (searchQuery != null) {
                                selectionArgs = new String[] {
                                        "%" + searchQuery + "%"
                                };
                            }

                            String sort = null;
                            LocalActivity.SortMode sortMode = getHostActivity().getSortMode();
                            // Any other sort mode leaves sort null, so the content provider's
                            // default order applies. ASC or DESC is appended only when a column
                            // was chosen.
                            switch (sortMode) {

                                case MOD_DATE:
                                    sort = MediaStore.Video.Media.DATE_MODIFIED;
                                    break;
                                case SIZE:
                                    sort = MediaStore.Video.Media.SIZE;
                                    break;
                                case NAME:
                                    sort = MediaStore.Video.Media.DISPLAY_NAME;
                                    break;
                            }

                            if (sort != null) {
                                if (getHostActivity().isSortAscending()) {
                                    sort += " ASC";
                                } else {
                                    sort += " DESC";
                                }
                            }

                            Cursor cursor = getContext().getContentResolver().query(
                                    uri,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    sort);

                            // A null query result becomes an error so the host can show it. The
                            // emitter never completes, so the subscription ends only when it is
                            // disposed.
                            if (cursor != null) {
                                emitter.onNext(cursor);
                            } else {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new NullPointerException("Cursor is null"));
                                }
                            }
                        }
                    }
                }).observeOn(MainThreadScheduler.mainThread()).subscribeOn(IoScheduler.io());
                DisposableObserver<Cursor> observer = new DisposableObserver<Cursor>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Cursor cursor) {
                        if (!isDisposed()) {
                            // The previous cursor is closed only when a different one arrives, and
                            // the new adapter is installed right after. The identity check keeps a
                            // repeated delivery of the same cursor from being closed.
                            if (LocalVideosFragment.this.cursor != cursor) {
                                CastDatabase.closeQuietly(LocalVideosFragment.this.cursor);
                                LocalVideosFragment.this.cursor = cursor;
                            }
                            adapter = new LocalVideoAdapter(getActivity(), recyclerView, cursor, listener);

                            if (!getHostActivity().isPremium()) {
                                MoPubNativeAdPositioning.MoPubClientPositioning adPositioning =
                                        new MoPubNativeAdPositioning.MoPubClientPositioning();

                                // The first ad goes at index 1, then one repeats every rowCount
                                // times spanCount items, roughly one screenful. For example, 6
                                // rows in 2 columns repeats every 12 items.
                                adPositioning.addFixedPosition(1);
                                adPositioning.enableRepeatingPositions(rowCount * spanCount);

                                // The old wrapper is destroyed before a new one wraps the fresh
                                // adapter.
                                destroyAdapter();
                                nativeAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapter, adPositioning);
                                AdRendererFactory.registerAdapterRenderers(nativeAdAdapter, R.layout.list_native_ad_layout_generic,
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
                                recyclerView.setAdapter(nativeAdAdapter);
                                getHostActivity().getApp().prepareNativeAds();
                                PinkiePie.DianePie();
                            } else {
                                recyclerView.setAdapter(adapter);
                            }
                            // Shows the list when there are rows. Otherwise it shows the
                            // search-specific empty view if search text is set, or else the
                            // general empty view.
                            if (cursor != null && cursor.getCount() > 0) {
                                searchEmptyView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                if (!TextUtils.isEmpty(searchQuery)) {
                                    searchEmptyView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    searchEmptyView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The host may already be detached, hence the null check before showing
                        // the error.
                        AppSupport.logMessage("Got exception on rx onerror " + e);
                        AdSupportedActivity host = getHostActivity();
                        if (host != null) {
                            host.showError(e);
                        }

                    }
                };
                // Adding the observer to the host's CompositeDisposable lets the host cancel a
                // pending query; onNext checks the observer's own isDisposed.
                observable.subscribe(observer);
                disposables.add((Disposable) observer);

            }
        }
    }

    /**
     * Forces a fresh query regardless of visibility or any existing cursor.
     */
    public void reload() {
        loadVideos(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.local_video_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.local_videos_list);
        emptyView = v.findViewById(R.id.local_videos_empty);
        searchEmptyView = v.findViewById(R.id.video_search_empty);

        int itemSpacingDp = 8;

        // Columns are how many 320dp items plus spacing fit across the screen. For example, at 2
        // px per dp the spacing is 16 px and each item takes 656 px, so a 1600 px wide screen
        // gives floor(1600/656) = 2 columns.
        int spacing = UiUtils.dpToPx(itemSpacingDp);

        Point screenSize = BitmapUtils.getScreenSize();

        int itemSizePx = UiUtils.dpToPx(320) + spacing;

        int columns = (int) Math.floor(((double)  screenSize.x) / itemSizePx);

        int itemHeightPx = getResources().getDimensionPixelSize(R.dimen.local_videos_poster_size_without_margin);

        // Integer division: a 2560 px tall screen with 400 px posters gives 6 rows.
        rowCount = screenSize.y / itemHeightPx;

        // A grid is used only on tablets with at least two columns. Phones and narrow tablets get
        // a linear list with spanCount 1.
        if (UiUtils.isTablet((Context) getActivity()) && columns >= 2) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    }
                    catch (IndexOutOfBoundsException ex) {
                        Log.e(TAG, "meet a IOOBE in RecyclerView", ex);
                        AppSupport.logException(ex);
                    }
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
            spanCount = columns;
        } else {
            spanCount = 1;
            recyclerView.setLayoutManager(new RecyclerViewLinearLayout(getActivity()));
        }

        // Loads immediately if already visible. Otherwise setUserVisibleHint triggers the load
        // when the fragment is shown.
        loadVideos(false);
        return v;
    }

    @Override
    public void onDestroy() {
        // Clears the cached view, releases the ad wrapper and closes the cursor. The host must
        // still be attached here.
        this.getHostActivity().setCachedImageView(null);
        destroyAdapter();
        closeCursor();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.getHostActivity().setCachedImageView(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        this.getHostActivity().setCachedImageView(null);
        // Changed search text closes the cursor, so the null check below requeries. Null or
        // unchanged text keeps the existing cursor unless onStop already closed it.
        String query = getHostActivity().getSearchQuery();
        if (query != null && !query.equals(searchQuery)) {
            closeCursor();
        }
        if (cursor == null) {
            loadVideos(false);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        this.getHostActivity().setCachedImageView(null);
        // Closing here means a return from the background requeries in onResume while visible,
        // picking up added or removed videos.
        closeCursor();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // getContext is null before attach, and loadVideos needs a context for the permission
            // check and the query.
            if (getContext() != null) {
                loadVideos(false);
            }
        }
    }
}
