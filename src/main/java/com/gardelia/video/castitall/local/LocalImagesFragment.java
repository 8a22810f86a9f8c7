/*
 * Shows the device's images from MediaStore in a grid and filters them by the hosting
 * LocalActivity's search query and sort mode. loadImages runs the content-provider query on an IO
 * scheduler and receives the Cursor on the main thread. It wraps the cursor in a
 * LocalImagesAdapter, and for non-premium users also in a MoPubRecyclerAdapter that places native
 * ads. The fragment owns the current cursor: a replaced cursor is closed after the new adapter is
 * attached, and onStop and onDestroy close it as well. A null cursor means a reload is due, which
 * onResume and setUserVisibleHint trigger.
 */
package com.gardelia.video.castitall.local;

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
import com.garvelin.android.utils.widgets.SpacingItemDecoration;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;

public class LocalImagesFragment extends Fragment {

    private static final String TAG = LocalImagesFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * The cursor the list is showing now. Null means nothing is loaded, which lets
     * loadImages(false) run a query.
     */
    private Cursor cursor = null;
    private LocalImagesAdapter cursorAdapter;
    private View emptyView;
    private View searchEmptyView;
    /**
     * Set only on the non-premium path. The span lookup and the row listener's getAdapter both
     * read it for ad-aware positions.
     */
    private MoPubRecyclerAdapter adapter;
    /**
     * The query used by the last load. onResume compares against it to detect a new search, and it
     * also chooses which empty view to show.
     */
    private String searchQuery;
    /**
     * Column count computed in onCreateView, used to place ads.
     */
    private int columnCount = 1;
    /**
     * Number of rows that fit the screen height, used for the ad repeat interval.
     */
    private int rowCount;

    /**
     * Row callbacks for LocalImagesAdapter. Cast, share and download do nothing here. Only
     * tap-to-cast, open-with and queue have an effect.
     */
    VideoItemMenuListener listener = new VideoItemMenuListener() {
        @Override
        public MoPubRecyclerAdapter getAdapter() {
            return adapter;
        }

        @Override
        public void onPlay(final WebVideo item, final WebVideo.OtherSource source) {
            PlaybackLauncher.openWithExternalPlayer(getActivity(), item, source);
        }

        @Override
        public void onCast(final WebVideo item, final String sourcePath) {
        }

        @Override
        public void onCastWithImage(final WebVideo item, final String sourcePath, ImageView view) {
            // The tapped image view is cached in the activity before the launch. The pause,
            // resume, stop and destroy callbacks clear it again.
            getLocalActivity().setCachedImageView(view);
            PlaybackLauncher.playVideo(
                (AppCompatActivity) getActivity(),
                item,
                sourcePath,
                false,
                item.getPageUrl(),
                item.getTitle());
        }

        @Override
        public void onShare(final WebVideo item, final String sourcePath) {

        }

        @Override
        public void onDownload(final WebVideo item, final String sourcePath) {

        }

        @Override
        public void onAddToQueue(WebVideo item, String sourcePath) {
            // Builds queue media info from the item, its source path, its page URL and its title.
            QueueHelper.INSTANCE.addToQueue((AppCompatActivity) getActivity(), PlaybackLauncher.createMediaInfo(getActivity(), item, sourcePath, item.getPageUrl(), item.getTitle()));
        }
    };

    /**
     * Nulling the field is what marks the list as needing a reload.
     */
    private void closeCursor() {
        CastDatabase.closeQuietly(cursor);
        cursor = null;
    }

    private void destroyAdapter() {
        if (adapter != null) {
            adapter.destroy();
        }
    }

    /**
     * Returns null once the fragment is detached. Otherwise the host activity must be a
     * LocalActivity.
     */
    private LocalActivity getLocalActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return (LocalActivity) activity;
        }
        return null;
    }

    public static Fragment newInstance() {
        return new LocalImagesFragment();
    }

    /**
     * Runs only when forced, or when the fragment is visible and has no cursor, and only with
     * storage permission. The subscription is added to the activity's CompositeDisposable, so
     * disposing that container cancels delivery.
     */
    public void loadImages(final boolean forced) {
        if (forced || (getUserVisibleHint() && cursor == null)) {
            if (PermissionUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                CompositeDisposable disposableHolder = getLocalActivity().getDisposables();
                final String query = getLocalActivity().getSearchQuery();
                searchQuery = query;
                Observable observerObservable = Observable.create(new ObservableOnSubscribe<Cursor>() {

                    @Override
                    public void subscribe(ObservableEmitter<Cursor> e) {
                        if (!e.isDisposed()) {
                            // A null query here means no filter.
                            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            String sortOrder = null;
                            // The default argument "%" matches every path. A query such as "cat"
                            // becomes "%cat%", which matches any path containing "cat".
                            String selection = MediaStore.Images.ImageColumns.DATA + " LIKE ?";
                            String[] selectionArgs = new String[]{"%"};
                            if (query != null) {
                                selectionArgs = new String[]{"%" + query + "%"};
                            }
                            //Set the image sort order
                            LocalActivity.SortMode imagesSort = getLocalActivity().getSortMode();
                            String colName = null;
                            // The sort mode picks the column, and isSortAscending() picks
                            // the direction. SIZE with false gives the size column with " DESC".
                            // With no match, sortOrder stays null and the provider's default order
                            // applies.
                            switch (imagesSort) {
                                case MOD_DATE:
                                    colName = MediaStore.Images.ImageColumns.DATE_MODIFIED;
                                    break;
                                case SIZE:
                                    colName = MediaStore.Images.ImageColumns.SIZE;
                                    break;
                                case NAME:
                                    colName = MediaStore.Images.ImageColumns.DISPLAY_NAME;
                                    break;
                            }
                            if (colName != null) {
                                if (getLocalActivity().isSortAscending()) {
                                    colName += " ASC";
                                } else {
                                    colName += " DESC";
                                }
                            }
                            sortOrder = colName;
                            if (query != null) {
                                selectionArgs = new String[]{"%" + query + "%"};
                            }
                            // Queried on the background thread. The row adapter reads the
                            // projected columns.
                            final Cursor cursor = getContext().getContentResolver().query(uri,
                                    // Which columns to return
                                    new String[]{
                                            MediaStore.Images.ImageColumns.DATA,
                                            MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                            MediaStore.Images.ImageColumns.SIZE,
                                            MediaStore.Images.ImageColumns._ID,
                                            MediaStore.Images.ImageColumns.DISPLAY_NAME
                                    },

                                    // Which rows to return
                                    selection,

                                    // Selection arguments
                                    selectionArgs,

                                    // Ordering
                                    sortOrder);


                            // When the subscription was disposed during the query, nobody will
                            // receive the cursor, so it is closed here. A null cursor becomes an
                            // error unless the subscription is already disposed.
                            if (cursor != null && e.isDisposed()) {
                                CastDatabase.closeQuietly(cursor);
                            } else if (cursor != null) {
                                e.onNext(cursor);
                            } else {
                                if (!e.isDisposed()) {
                                    e.onError(new NullPointerException("Cursor is null"));
                                }
                            }
                        }
                    }

                }).observeOn(MainThreadScheduler.mainThread())
                        .subscribeOn(IoScheduler.io());

                // Swaps in the new cursor and adapter on the main thread.
                DisposableObserver<Cursor> observer = new DisposableObserver<Cursor>() {

                    @Override
                    public void onNext(final Cursor cursor) {
                        if (!isDisposed()) {
                            // The old cursor stays open until the new adapter is attached, so the
                            // attached list never reads a closed cursor.
                            Cursor previous = LocalImagesFragment.this.cursor;
                            LocalImagesFragment.this.cursor = cursor;
                            cursorAdapter = new LocalImagesAdapter(getActivity(), recyclerView, cursor, listener);
                            if (!getLocalActivity().isPremium()) {
                                MoPubNativeAdPositioning.MoPubClientPositioning moPubClientPositioning = new MoPubNativeAdPositioning.MoPubClientPositioning();
                                // The first ad goes at index columnCount, and then one repeats
                                // every rowCount * columnCount + 1 items. With 3 columns and 5
                                // rows, that is index 3 and then every 16th position. Each ad
                                // spans a full row through the span lookup.
                                moPubClientPositioning.addFixedPosition(columnCount);
                                //for general cell ads
                                moPubClientPositioning.enableRepeatingPositions(rowCount * columnCount + 1);

                                //Make sure the previous adapter is dead
                                destroyAdapter();
                                // Wraps the cursor adapter, so ad rows shift the positions that
                                // the rows see.
                                adapter = new com.mopub.nativeads.MoPubRecyclerAdapter(getActivity(), cursorAdapter, moPubClientPositioning);

                                //Register renderers
                                AdRendererFactory.registerAdapterRenderers(adapter, R.layout.list_native_ad_layout_generic, R.id.native_ad_title,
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
                                recyclerView.setAdapter(adapter);


                                getLocalActivity().getApp().prepareNativeAds();
                                PinkiePie.DianePie();
                            } else {
                                // Premium users get the cursor adapter directly, with no ad rows.
                                recyclerView.setAdapter(cursorAdapter);
                            }
                            if (previous != null && previous != cursor) {
                                CastDatabase.closeQuietly(previous);
                            }
                            // A non-empty result shows the grid. An empty result shows the
                            // search-empty view if the last query was non-empty, and the plain
                            // empty view otherwise.
                            if (cursor != null && cursor.getCount() > 0) {
                                searchEmptyView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                if (TextUtils.isEmpty(searchQuery)) {
                                    searchEmptyView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    searchEmptyView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            CastDatabase.closeQuietly(cursor);
                        }
                    }

                    @Override
                    public void onError(final Throwable error) {
                        // Logs the error and, if the fragment is still attached, lets the activity
                        // show it.
                        AppSupport.logMessage("Got exception on rx onerror " + error);
                        AdSupportedActivity activity = getLocalActivity();
                        if (activity != null) {
                            activity.showError(error);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                };
                // The observer is added to the activity's disposables so the query is cancelled
                // along with them.
                observerObservable.subscribeWith(observer);
                disposableHolder.add(observer);
            }
        }

    }

    /**
     * Skips the visibility and cursor checks, for example after the search or sort changes.
     */
    public void reloadImages() {
        loadImages(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.local_images_fragment, container,
                false);
        recyclerView = (RecyclerView) view
                .findViewById(R.id.local_images_list);
        emptyView = view.findViewById(R.id.local_images_empty);
        searchEmptyView = view.findViewById(R.id.image_search_empty);

        // Converts 4dp to pixels. The same gap is added to each cell's width and used by the item
        // decoration.
        final int spacing = UiUtils.dpToPx(4);

        Point screenSize = BitmapUtils.getScreenSize();
        final int thumbnailWidth = getContext().getResources().getDimensionPixelSize(R.dimen.local_images_thumbnail_width) + spacing;
        // Integer division already rounds down. A 1080px-wide screen with 250px cells, spacing
        // included, gives 4 columns.
        final int columns = (int) Math.floor(screenSize.x / thumbnailWidth);

        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.image_item_height);
        // For example, a 1920px-tall screen with 300px items gives 6 rows.
        rowCount = screenSize.y / dimensionPixelSize;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columns) {
            // An IndexOutOfBoundsException during layout is logged and swallowed instead of
            // crashing.
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler,
                                         RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "meet a IOOBE in RecyclerView", e);
                    AppSupport.logException(e);
                }
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                if (adapter == null) {
                    //initial
                    return 1;
                } else if (adapter.isAd(position)) {
                    return columns;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        // Stored before the first load so that the ad positions use the real column count.
        columnCount = columns;

        // Loads only if the fragment is visible and has no cursor yet.
        loadImages(false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the ad adapter, then closes the cursor.
        getLocalActivity().setCachedImageView(null);
        destroyAdapter();
        closeCursor();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getLocalActivity().setCachedImageView(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        getLocalActivity().setCachedImageView(null);
        String nQuery = getLocalActivity().getSearchQuery();
        // A new non-null query drops the cursor so the load below uses the new filter. A null
        // query keeps the current results.
        if (nQuery != null && !nQuery.equals(searchQuery)) {
            closeCursor();
        }
        if (cursor == null) {
            loadImages(false);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        getLocalActivity().setCachedImageView(null);
        // Detaches the adapter before closing its cursor, so the list cannot read a closed cursor.
        recyclerView.setAdapter(null);
        closeCursor();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The context check covers calls made before the fragment is attached. Becoming visible
        // loads images only if no cursor is held.
        if (isVisibleToUser && getContext() != null) {
            loadImages(false);
        }
    }

}
