/*
 * Lists audio files from the device media store in a RecyclerView, filtered by the host activity's
 * search text and ordered by its sort mode. loadAudioFiles runs the content query on an IO
 * scheduler. Back on the main thread it swaps in the new cursor, builds a LocalVideoAdapter, wraps
 * it in a MoPub ad adapter for non-premium users, and shows the list, the empty view or the
 * search-empty view. The cursor field is the shared state: it is null until a load finishes, and
 * it is released on stop, on destroy and when the search text changes. While it is null, onResume
 * and visibility changes start a new load. onCreateView must run first, because it sets the views
 * and the grid sizes that the load uses.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.AdSupportedActivity;
import com.gardelia.video.castitall.PlaybackLauncher;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.gardelia.video.castitall.videolist.VideoItemMenuListener;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.gardelia.video.castitall.db.CastDatabase;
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
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;

public class LocalAudioFragment extends Fragment  {

    private static final String TAG = LocalAudioFragment.class.getSimpleName();
    private LocalVideoAdapter adapter;
    /**
     * The cursor the current adapter reads from. This fragment owns it: it is closed by
     * releaseCursor or when a newer cursor replaces it in onNext, and null means no finished load
     * is held.
     */
    private Cursor cursor;

    /**
     * Shown when the query returns no rows and no search text is set.
     */
    private View emptyView;

    /**
     * Shown instead of emptyView when the query returns no rows while search text is set.
     */
    private View searchEmptyView;

    private RecyclerView recyclerView;

    /**
     * Item callbacks passed to each LocalVideoAdapter. Play opens an external player,
     * cast-with-image starts playback, and add-to-queue turns the item into media info for
     * QueueHelper.
     */
    VideoItemMenuListener itemListener = new VideoItemMenuListener() {

        @Override
        public MoPubRecyclerAdapter getAdapter() {
            // Null for premium users and before the first non-premium load finishes.
            return adAdapter;
        }

        @Override
        public void onPlay(WebVideo item, WebVideo.OtherSource os) {
            PlaybackLauncher.openWithExternalPlayer(getActivity(), item, os);
        }

        @Override
        public void onCast(WebVideo item, String selectedLink) {

        }

        @Override
        public void onCastWithImage(WebVideo item, String selectedLink, ImageView image) {
            // The image view is stored on the activity before playback starts; every lifecycle
            // callback below resets it to null.
            getLocalActivity().setCachedImageView(image);
            PlaybackLauncher.playVideo((AppCompatActivity) getActivity(), item, selectedLink, false, item.getPageUrl(),item.getTitle());
        }

        @Override
        public void onShare(WebVideo item, String selectedLink) {

        }

        @Override
        public void onDownload(WebVideo item, String selectedLink) {

        }

        @Override
        public void onAddToQueue(WebVideo item, String selectedLink) {
            QueueHelper.INSTANCE.addToQueue((AppCompatActivity) getActivity(), PlaybackLauncher.createMediaInfo(getActivity(), item, selectedLink, item.getPageUrl(), item.getTitle()));
        }
    };
    /**
     * Stays 1 for the linear list, or holds the grid column count on tablets; multiplied by
     * rowCount to set the ad repeat interval.
     */
    private int columnCount = 1;
    /**
     * Number of rows that fit on the screen, set in onCreateView as screen height divided by the
     * row height.
     */
    private int rowCount;
    private MoPubRecyclerAdapter adAdapter;
    private String searchQuery;

    /**
     * Casts the host to LocalActivity and returns null only when the fragment is not attached.
     */
    @Nullable
    private LocalActivity getLocalActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return (LocalActivity) activity;
        }
        return null;
    }

    public static Fragment newInstance() {
        return new LocalAudioFragment();
    }

    /**
     * With evenIfNotVisible false, the query runs only while the fragment is visible to the user
     * and holds no cursor, so the repeated calls from onCreateView, onResume and
     * setUserVisibleHint query at most once. Without the write-external-storage permission nothing
     * happens and the old cursor stays.
     */
    public void loadAudioFiles(boolean evenIfNotVisible) {
        if (evenIfNotVisible || (getUserVisibleHint() && cursor == null)) {
            if (PermissionUtils.hasPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The observer is added to the activity's composite, so the activity's disposal
                // cancels this load.
                CompositeDisposable disposables = getLocalActivity().getDisposables();
                final Observable<Cursor> observable = Observable.create(new ObservableOnSubscribe<Cursor>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Cursor> emitter) {
                        if (!emitter.isDisposed()) {
                            // The text from getSearchQuery acts as the search query. It is kept in
                            // searchQuery so onResume can detect a change and the empty state can
                            // choose which view to show.
                            searchQuery = getLocalActivity().getSearchQuery();
                            final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            final String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME};
                            // The default "%" lets the LIKE filter match every path; a search of
                            // "rock" becomes "%rock%", which matches any file path containing that
                            // text.
                            final String[] args = {"%"};
                            if (searchQuery != null) {
                                args[0] = "%" + searchQuery + "%";
                            }
                            // The boolean from isSortAscending picks ASC when true and DESC
                            // when false. Any other mode leaves the sort order null, so the
                            // provider's default order applies.
                            LocalActivity.SortMode sortMode = getLocalActivity().getSortMode();
                            String field = null;
                            switch (sortMode) {
                                case MOD_DATE:
                                    field = MediaStore.Audio.Media.DATE_MODIFIED;
                                    break;
                                case SIZE:
                                    field = MediaStore.Audio.Media.SIZE;
                                    break;
                                case NAME:
                                    field = MediaStore.Audio.Media.DISPLAY_NAME;
                                    break;
                                default:
                                    break;
                            }
                            // For example, SIZE with ascending false yields the SIZE column name
                            // followed by " DESC".
                            String baseSort = null;
                            if (field != null) {
                                baseSort = field;
                                if (getLocalActivity().isSortAscending()) {
                                    baseSort += " ASC";
                                } else {
                                    baseSort += " DESC";
                                }
                            }
                            // The field is set when the result is bound on the main thread, so a
                            // non-null cursor marks the load as done for the guards in
                            // loadAudioFiles and onResume. A null
                            // result is reported as an error, not as an empty list.
                            Cursor result = getContext().getContentResolver().query(uri, projection, MediaStore.Audio.Media.DATA + " LIKE ?", args, baseSort);
                            // The emitter never calls onComplete, so the stream ends after one
                            // cursor or one error.
                            if (result != null) {
                                emitter.onNext(result);
                            } else {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new NullPointerException("Cursor is null"));
                                }
                            }
                        }
                    }
                });
                DisposableObserver<Cursor> rxObserver = new DisposableObserver<Cursor>() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(@NonNull Cursor cursor) {
                        if (!isDisposed()) {
                            // The old cursor is closed only when it differs from the new one, so a
                            // cursor that is still in use is never closed.
                            if (LocalAudioFragment.this.cursor != cursor) {
                                CastDatabase.closeQuietly(LocalAudioFragment.this.cursor);
                            }
                            LocalAudioFragment.this.cursor = cursor;
                            adapter = new LocalVideoAdapter(getActivity(), recyclerView, cursor, itemListener);
                            if (!getLocalActivity().isPremium()) {
                                MoPubNativeAdPositioning.MoPubClientPositioning adPositioning =
                                        new MoPubNativeAdPositioning.MoPubClientPositioning();
                                // Puts the first ad at position 1, then repeats at an interval of
                                // one screenful of items; for example, rowCount 6 and columnCount
                                // 2 give 12.
                                adPositioning.addFixedPosition(1);
                                adPositioning.enableRepeatingPositions(rowCount * columnCount);
                                // The previous ad adapter is destroyed before it is replaced, so
                                // only one is alive at a time.
                                destroyAdAdapter();
                                adAdapter = new MoPubRecyclerAdapter(getActivity(), adapter, adPositioning);
                                AdRendererFactory.registerAdapterRenderers(adAdapter, R.layout.list_native_ad_layout_generic, R.id.native_ad_title, R.id.native_ad_text, R.id.native_privacy_information_icon_image,R.id.native_ad_icon_image, R.id.native_call_to_action, R.layout.list_native_ad_layout_facebook, R.layout.list_native_ad_layout_admob, R.id.native_ad_choices_relative_layout, R.layout.list_native_ad_layout_inmobi, R.id.inmobi_native_main_image, R.id.inmobi_primary_ad_view_layout);
                                recyclerView.setAdapter(adAdapter);
                                getLocalActivity().getApp().loadMopubInterstitial();
                                MoPubRecyclerAdapter adapterToLoad = adAdapter;
                                PinkiePie.DianePie();
                            } else {
                                recyclerView.setAdapter(adapter);
                            }
                            // Shows the list when the cursor has rows; otherwise the search text
                            // decides which empty view to show.
                            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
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
                    public void onError(@NonNull Throwable e) {
                        AppSupport.logMessage("Got exception on rx onerror " + e);
                        AdSupportedActivity activity = getLocalActivity();
                        if (activity != null) {
                            activity.showError(e);
                        }
                    }
                };
                // The query runs on the IO scheduler and the result is delivered on the main
                // thread, where the views are updated.
                observable.observeOn(MainThreadScheduler.mainThread())
                        .subscribeOn(IoScheduler.io())
                        .subscribe(rxObserver);
                // Once the activity disposes the composite, the isDisposed checks in subscribe and
                // onNext skip the remaining work.
                disposables.add(rxObserver);
            }
        }
    }

    /**
     * Forces a fresh query even when a cursor is held or the fragment is hidden.
     */
    public void reload() {
        loadAudioFiles(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.local_video_fragment, container, false);
        ((TextView) v.findViewById(R.id.noItemsFound)).setText(R.string.no_audio_files_found_on_your_device);
        ((ImageView) v.findViewById(R.id.noVideosImage)).setImageResource(R.drawable.ic_volume_off_black_60dp);
        recyclerView = v.findViewById(R.id.local_videos_list);

        emptyView = v.findViewById(R.id.local_videos_empty);

        searchEmptyView = v.findViewById(R.id.video_search_empty);

        int margin = UiUtils.dpToPx(8);
        Point screenSize = BitmapUtils.getScreenSize();
        int gridImageSizeDP = UiUtils.dpToPx(320) + margin;

        // The division is integer division, so Math.floor has nothing to round. For example, a
        // 2560 px wide screen at density 2 gives 2560 / (640 + 16) = 3 columns.
        int columns = (int)Math.floor(screenSize.x / gridImageSizeDP);
        int height = getResources().getDimensionPixelSize(R.dimen.local_videos_poster_size_without_margin);
        rowCount = screenSize.y / height;
        // The grid is used only on tablets where at least two columns fit; otherwise a one-column
        // linear list is used.
        if (UiUtils.isTablet(getActivity()) && columns >= 2) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, "meet a IOOBE in RecyclerView", e);
                        AppSupport.logException(e);
                    }
                }
            });
            recyclerView.addItemDecoration(new SpacingItemDecoration(margin));
            columnCount = columns;
        } else {
            columnCount = 1;
            recyclerView.setLayoutManager(new RecyclerViewLinearLayout(getActivity()));
        }

        // This is a guarded load: it runs only if the fragment is already visible and holds no
        // cursor.
        loadAudioFiles(false);

        return v;
    }
    /**
     * Nulling the field after closing lets the guards in loadAudioFiles and onResume start a new
     * load.
     */
    private void releaseCursor() {
        CastDatabase.closeQuietly(cursor);
        cursor = null;
    }

    @Override
    public void onDestroy() {
        // The ad adapter and the cursor are released before the framework's own teardown runs.
        getLocalActivity().setCachedImageView(null);
        destroyAdAdapter();
        releaseCursor();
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
        String query = getLocalActivity().getSearchQuery();
        // A changed, non-null search text drops the cursor so the check below queries again. For
        // example, a stored query of "a" and a current query of "ab" trigger a reload, while a
        // null query keeps the current results.
        if (query != null && !query.equals(searchQuery)) {
            releaseCursor();
        }
        if (cursor == null) {
            loadAudioFiles(false);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        getLocalActivity().setCachedImageView(null);

        // Releasing on stop means a return to the screen goes through onResume with a null cursor
        // and queries again.
        releaseCursor();

        super.onStop();
    }

    private void destroyAdAdapter() {
        if (adAdapter != null) {
            adAdapter.destroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getContext() != null) {
            loadAudioFiles(false);
        }
    }
}
