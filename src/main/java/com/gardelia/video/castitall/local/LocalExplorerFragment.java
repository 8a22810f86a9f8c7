/*
 * A file browser over device storage that lists a folder's entries, sorted by the host activity's
 * sort mode and filtered by its search text. openPath lists the folder on an IO scheduler through
 * listSortedFiles. On the main thread it then builds a FileExplorerAdapter, wraps it in a MoPub ad
 * adapter for non-premium users, and stores the path in AppPrefs so onCreateView can reopen it
 * later. The navigation state is static: currentPath and the history stack are shared by every
 * instance and outlive any single fragment. folderListener moves the history on item navigation,
 * goBack pops from it, and the shortcut views jump to fixed storage locations.
 */
package com.gardelia.video.castitall.local;

import android.graphics.Point;
import android.os.Bundle;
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
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.AppPrefs;
import com.gardelia.video.castitall.ExtraInfoMediaInfo;
import com.gardelia.video.castitall.PlaybackLauncher;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.gardelia.video.castitall.videolist.VideoItemMenuListener;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.google.android.material.snackbar.Snackbar;
import com.garvelin.android.utils.FormatUtils;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ColorResolver;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;

public class LocalExplorerFragment extends Fragment {

    private static final String TAG = LocalExplorerFragment.class.getSimpleName();
    /**
     * Earlier paths for back navigation; static, so shared by all instances of this fragment.
     */
    private static Stack<String> history = new Stack<>();
    /**
     * The path last passed to openPath while the permission was held; null stands for the storage
     * root.
     */
    private static String currentPath = null;
    private FileExplorerAdapter adapter;
    private RecyclerView recyclerView;

    private View downloadShortcut;
    private View externalStorageShortcut;
    private View sdcardShortcut;
    private View mntShortcut;
    private View dataShortcut;
    private View storageShortcut;
    private View storage0000Shortcut;
    /**
     * Always set to 1 in onCreateView, because this list is always linear.
     */
    private int columnCount = 1;
    private int rowCount = 1;
    private MoPubRecyclerAdapter adAdapter;

    /**
     * The search filter last applied to a listing, stored lowercased once it is applied; onResume
     * compares it with the current search text.
     */
    private String lastFilter;
    /**
     * Adapter callbacks. openPath here adjusts the history before opening: with changeHistory
     * false the current path is pushed, and with true the top entry is popped instead. For
     * example, at /a, opening /a/b with false gives a history of [/a], and goBack then reopens /a.
     */
    FolderNavigator folderListener = new FolderNavigator() {

        @Override
        public void openPath(@NonNull String path, boolean changeHistory) {
            if (currentPath != null) {
                if (changeHistory) {
                    if(!history.isEmpty()) {
                        history.pop();
                    }
                } else {
                    history.push(currentPath);
                }
            }
            LocalExplorerFragment.this.openPath(path, true);
        }

        @Override
        public MoPubRecyclerAdapter getAdapter() {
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
            getLocalActivity().setCachedImageView(image);
            PlaybackLauncher.playVideo((AppCompatActivity) getActivity(), item, selectedLink, false, item.getPageUrl(), item.getTitle());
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

    @NonNull
    private List<File> listSortedFiles(boolean parent, @NonNull File parentFile) throws IOException {
        List<File> files = new ArrayList<>();
        if (parentFile.canRead()) {
            File[] f = parentFile.listFiles();
            if (f != null && f.length > 0) {
                files.addAll(Arrays.asList(f));
            }
        }
        LocalActivity localActivity = getLocalActivity();
        if (localActivity != null) {
            final LocalActivity.SortMode sortMode = localActivity.getSortMode();
            final boolean ascending = localActivity.isSortAscending();
            if (sortMode != null && sortMode != LocalActivity.SortMode.UNSORTED) {
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        switch (sortMode) {
                            case NAME:
                                // NAME and SIZE put directories before files, while MOD_DATE mixes
                                // them. For example, ascending NAME over "b.mp3", the directory
                                // "A" and "a.mp3" gives A, a.mp3, b.mp3.
                                if (o1.isDirectory() && !o2.isDirectory()) {
                                    return -1;
                                } else if (!o1.isDirectory() && o2.isDirectory()) {
                                    return 1;
                                }
                                if (ascending) {
                                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                                } else {
                                    return o2.getName().toLowerCase().compareTo(o1.getName().toLowerCase());
                                }
                            case SIZE:
                                if (o1.isDirectory() && !o2.isDirectory()) {
                                    return -1;
                                } else if (!o1.isDirectory() && o2.isDirectory()) {
                                    return 1;
                                }
                                if (ascending) {
                                    return FormatUtils.compareLongs(o1.length(), o2.length());
                                } else {
                                    return FormatUtils.compareLongs(o2.length(), o1.length());
                                }
                            case MOD_DATE:
                                if (ascending) {
                                    return FormatUtils.compareLongs(o1.lastModified(), o2.lastModified());
                                } else {
                                    return FormatUtils.compareLongs(o2.lastModified(), o1.lastModified());
                                }
                        }
                        return 0;
                    }
                });
            }
            // The filter from getSearchQuery is kept in lastFilter so onResume can tell when it
            // changed. Without an activity, the previous filter stays in effect.
            lastFilter = localActivity.getSearchQuery();
        }
        // The filter is a case-insensitive substring match on the name; for example, "Clip" keeps
        // "myclip.mp4".
        if (!TextUtils.isEmpty(lastFilter)) {
            lastFilter = lastFilter.toLowerCase();
            List<File> filteredList = new ArrayList<>();
            for (File f : files) {
                if (f.getName().toLowerCase().contains(lastFilter)) {
                    filteredList.add(f);
                }
                files = filteredList;
            }
        }
        // The parent entry goes in at index 0 after filtering, so the filter never removes it. An
        // unreadable folder that has a parent still returns a list holding only that entry, so the
        // user can move up. Only a folder without a parent throws, which makes openPath show the
        // snackbar.
        if (parent) {
            files.add(0, parentFile.getParentFile());
        } else {
            if (!parentFile.canRead()) {
                throw new IOException("Cant read folder");
            }
        }
        return files;
    }

    /**
     * Shows a long snackbar on the activity's coordinator view with an action that reopens the
     * storage root without changing the history. The text color -1 is opaque white as an ARGB int.
     */
    private void showUnreadableSnackbar(@NonNull final File parentFile) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.coordinator),
                R.string.unable_to_read_folder,
                Snackbar.LENGTH_LONG).
                setAction(R.string.back_to_downloads, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPath(getRootPath(), true);
                    }
                }).setActionTextColor(ColorResolver.resolveColor(getActivity(), R.color.color_accent));
        final TextView sbt = snackbar.getView().findViewById(R.id.snackbar_text);
        sbt.setTextColor(-1);

        UiUtils.ellipsizeSnackbar(snackbar);

        snackbar.show();
    }

    private void destroyAdAdapter() {
        if (adAdapter != null) {
            adAdapter.destroy();
        }
    }

    private String getRootPath() {
        return PermissionUtils.getExternalStorageRoot();
    }

    /**
     * A plain cast that returns null only when the fragment is detached.
     */
    @Nullable
    private LocalActivity getLocalActivity() {
        return (LocalActivity) getActivity();
    }

    public static Fragment newInstance() {
        return new LocalExplorerFragment();
    }

    /**
     * The path is checked once, at bind time: a missing path hides the shortcut, and an existing
     * one shows it with a forced open on click.
     */
    protected void bindShortcut(final View shortcut, @NonNull final String path) {
        if (new File(path).exists()) {
            shortcut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPath(path, true);
                }
            });
            shortcut.setVisibility(View.VISIBLE);
        } else {
            shortcut.setVisibility(View.GONE);
        }
    }

    /**
     * With force false, the folder is listed only while the fragment is visible and has no adapter
     * yet. Without the write-external-storage permission nothing changes. currentPath is set
     * before the listing finishes, so it can name a folder whose listing later fails.
     */
    public void openPath(final String path, boolean force) {
        if (force || (getUserVisibleHint() && adapter == null)) {
            if (PermissionUtils.hasPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                currentPath = path;
                final String resolvedPath = path == null ? getRootPath() : path;
                final File dir = new File(resolvedPath);
                // False only for a filesystem root, which then gets no parent entry and throws
                // when it cannot be read.
                final boolean parentFlag = dir.getParentFile() != null;
                final CompositeDisposable disposables = getLocalActivity().getDisposables();
                final Observable<List<File>> observable = Observable.create(new ObservableOnSubscribe<List<File>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<List<File>> emitter) throws IOException {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(listSortedFiles(parentFlag, dir));
                        }
                    }
                });
                DisposableObserver<List<File>> rxObserver = new DisposableObserver<List<File>>() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(List<File> files) {
                        // The finished observer removes itself from the activity's composite, so
                        // completed loads do not pile up there.
                        disposables.delete(this);
                        adapter = new FileExplorerAdapter(getActivity(), recyclerView, files, parentFlag, folderListener);
                        if (!getLocalActivity().isPremium()) {
                            MoPubNativeAdPositioning.MoPubClientPositioning adPositioning =
                                    new MoPubNativeAdPositioning.MoPubClientPositioning();
                            adPositioning.addFixedPosition(1);
                            // columnCount is always 1 here, so ads repeat every rowCount items;
                            // for example, 2340 / 260 gives 9.
                            adPositioning.enableRepeatingPositions(rowCount * columnCount);
                            destroyAdAdapter();
                            adAdapter = new MoPubRecyclerAdapter(getActivity(), adapter, adPositioning);
                            AdRendererFactory.registerAdapterRenderers(adAdapter, R.layout.list_native_ad_layout_generic, R.id.native_ad_title, R.id.native_ad_text, R.id.native_privacy_information_icon_image, R.id.native_ad_icon_image, R.id.native_call_to_action, R.layout.list_native_ad_layout_facebook, R.layout.list_native_ad_layout_admob, R.id.native_ad_choices_relative_layout, R.layout.list_native_ad_layout_inmobi, R.id.inmobi_native_main_image, R.id.inmobi_primary_ad_view_layout);
                            recyclerView.setAdapter(adAdapter);
                            getLocalActivity().getApp().loadMopubInterstitial();
                            MoPubRecyclerAdapter adapterToLoad = adAdapter;
                            PinkiePie.DianePie();
                        } else {
                            recyclerView.setAdapter(adapter);
                        }
                        // Stored so onCreateView reopens this folder next time; only a successful
                        // listing saves it.
                        AppPrefs.putString(getContext(), "webvideo.explorer.last", path);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any listing failure, including the IOException for an unreadable root,
                        // ends here and shows the snackbar.
                        disposables.delete(this);
                        Log.w(TAG, e);
                        showUnreadableSnackbar(dir);
                    }
                };
                observable.observeOn(MainThreadScheduler.mainThread())
                        .subscribeOn(IoScheduler.io())
                        .subscribe(rxObserver);
                disposables.add(rxObserver);
            }
        }
    }

    /**
     * Builds one media info for each non-directory entry in the current listing, so the parent
     * entry and subfolders are skipped. All of them go to the queue in one call, and nothing
     * happens before the first listing.
     */
    public void queueAllFiles() {
        if (adapter != null) {
            List<File> files = adapter.getFiles();
            List<ExtraInfoMediaInfo> queue = new ArrayList<>();
            for (File f : files) {
                if (!f.isDirectory()) {
                    WebVideo item = FileExplorerAdapter.createMediaItem(files, f, null);
                    queue.add(PlaybackLauncher.createMediaInfo(getActivity(), item, f.getAbsolutePath(), item.getPageUrl(), item.getTitle()));
                }
            }
            QueueHelper.INSTANCE.addToQueue(getActivity(), queue.toArray(new ExtraInfoMediaInfo[0]));
        }
    }

    /**
     * Re-lists the current folder, or the root when currentPath is null, without touching the
     * history.
     */
    public void reloadCurrent() {
        openPath(currentPath, true);
    }

    /**
     * Returns false when the history is empty so the caller can handle back itself. It opens the
     * popped path directly, without pushing, so moving back does not grow the history.
     */
    public boolean goBack() {
        if (!history.isEmpty()) {
            String p = history.pop();
            if (p != null) {
                openPath(p, true);
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.local_explorer_fragment, container, false);
        recyclerView = v.findViewById(R.id.explorer_list);

        int margin = UiUtils.dpToPx(8);
        Point screenSize = BitmapUtils.getScreenSize();
        int gridImageSizeDP = UiUtils.dpToPx(320) + margin;

        // Computed the same way as a grid column count, but the list below is always linear.
        int columns = (int) Math.floor(screenSize.x / gridImageSizeDP);
        int height = getResources().getDimensionPixelSize(R.dimen.explorer_poster_size_without_margin);
        rowCount = screenSize.y / height;
        columnCount = 1;
        recyclerView.setLayoutManager(new RecyclerViewLinearLayout(getActivity()));


        downloadShortcut = v.findViewById(R.id.download_shortcut);
        externalStorageShortcut = v.findViewById(R.id.external_storage_shortcut);
        sdcardShortcut = v.findViewById(R.id.sdcard_shortcut);
        mntShortcut = v.findViewById(R.id.mnt_shortcut);
        dataShortcut = v.findViewById(R.id.data_shortcut);
        storageShortcut = v.findViewById(R.id.storage_shortcut);
        storage0000Shortcut = v.findViewById(R.id.storage_0000_0000_shortcut);

        // Opens the external storage root through a forced open, without changing the history.
        downloadShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPath(PermissionUtils.getExternalStorageRoot(), true);
            }
        });

        // This shortcut is hidden when no SD card path is reported, though its click listener is
        // still set.
        final String sdcardPath = PermissionUtils.getSdcardPath(false);
        if (TextUtils.isEmpty(sdcardPath)) {
            externalStorageShortcut.setVisibility(View.GONE);
        } else {
            externalStorageShortcut.setVisibility(View.VISIBLE);
        }

        externalStorageShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPath(sdcardPath, true);
            }
        });


        // These two shortcuts appear only if their paths exist; the sdcard, mnt and data shortcuts
        // below are always wired.
        bindShortcut(storage0000Shortcut, "/storage/0000-0000/");
        bindShortcut(storageShortcut, "/storage");

        sdcardShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPath("/sdcard", true);
            }
        });

        mntShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPath("/mnt", true);
            }
        });

        dataShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPath("/data", true);
            }
        });
        // Reopens the last saved folder, or the root if none was saved. This open is not forced,
        // so it runs only if the fragment is visible and has no adapter yet.
        openPath(AppPrefs.getPreferences(getContext()).getString("webvideo.explorer.last", getRootPath()), false);

        return v;
    }

    @Override
    public void onDestroy() {
        getLocalActivity().setCachedImageView(null);
        destroyAdAdapter();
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

        super.onResume();
        String filter = getLocalActivity().getSearchQuery();
        if (filter != null && !filter.equals(lastFilter)) {
            openPath(currentPath, adapter != null);
        }
    }

    @Override
    public void onStop() {
        getLocalActivity().setCachedImageView(null);

        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getContext() != null) {
            openPath(currentPath, false);
        }
    }

    /**
     * Adds folder navigation with a history flag to the item menu callbacks.
     */
    public interface FolderNavigator extends VideoItemMenuListener {
        void openPath(@NonNull String path, boolean changeHistory);
    }
}
