/*
 * Gives the queue screens LiveData views of playlists and their items, and runs playlist edits off
 * the main thread. Reads hand back LiveData straight from the PlaylistDao that the application
 * supplies, either whole or as paged lists of 50. Each write wraps its DAO calls in
 * Observable.fromCallable, runs them on the IO scheduler, observes on the main thread and
 * subscribes a small Consumer that fills a fresh MutableLiveData. Callers therefore observe the
 * returned LiveData to learn when a write has finished. The view model keeps no playlist state of
 * its own between calls.
 */
package com.gardelia.video.castitall.queue;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.db.PlaylistDao;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import androidx.paging.DataSource;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import kotlin.collections.CollectionsKt;
import androidx.paging.PagedList;
import androidx.paging.LivePagedListBuilder;

public final class QueueViewModel extends AndroidViewModel {
    /** Work tied to this view model on the main thread; cancelled in onCleared. */
    public final CoroutineScope viewModelScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null)));

    public QueueViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
    }

    @Override
    protected void onCleared() {
        // Cancelling the scope's SupervisorJob here stops any coroutine launched in viewModelScope
        // once the view model is cleared.
        CoroutineScopeKt.cancel(viewModelScope, null);
    }

    /**
     * Static accessor that lets the anonymous Callables below reach the DAO through the view
     * model; each call looks the DAO up again through getDatabase.
     */
    public static final PlaylistDao databaseOf(QueueViewModel viewModel) {
        return viewModel.getDatabase();
    }

    /**
     * Asks the application for the DAO on every call instead of holding it in a field.
     */
    private final PlaylistDao getDatabase() {
        return CastItAllApplication.getHistoryDao();
    }

    /**
     * Returns the DAO's observable playlist for this id directly; no background work is started
     * here.
     */
    public final LiveData<Playlist> getPlaylist(long id) {
        return getDatabase().observePlaylist(id);
    }

    /**
     * The returned LiveData stays empty until insertPlaylist has run on the IO scheduler, then
     * receives its returned id on the main thread. Only an onNext consumer is subscribed, so an
     * exception from the DAO goes to RxJava's global error handler and the LiveData gets no value.
     * The same holds for every write below.
     */
    public final LiveData<Long> addPlaylist(final Playlist playlist) {
        Intrinsics.checkNotNullParameter(playlist, "playlist");
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Long call() {
                return Long.valueOf(databaseOf(QueueViewModel.this).insertPlaylist(playlist));
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new PlaylistIdObserver(result));
        return result;
    }

    public final LiveData<Boolean> addItems(final List<PlaylistItem> playlistItems) {
        Intrinsics.checkNotNullParameter(playlistItems, "playlistItems");
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Boolean call() {
                // An empty list skips appendItems but still reports true, so observers see
                // completion either way.
                if (!playlistItems.isEmpty()) {
                    databaseOf(QueueViewModel.this).appendItems(playlistItems);
                }
                return true;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ItemsAddedObserver(result));
        return result;
    }

    /**
     * Moves the item at index from to index to by rewriting the position of every item between
     * them, both ends included, in one background task.
     */
    public final MutableLiveData<Boolean> moveItem(final int from, final int to, final long playlistId) {
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Boolean call() {
                // The DAO is always queried with the smaller index first, so both move directions
                // read the same span of rows.
                List<PlaylistItem> items = from < to ? databaseOf(QueueViewModel.this).getItemsRange(playlistId, from, to) : databaseOf(QueueViewModel.this).getItemsRange(playlistId, to, from);
                List<PlaylistItem> result = items;
                // Moving up, for example from 5 to 2: if the range holds positions 2 to 5, the
                // item at 5 becomes 2 and the others shift down one slot, so 2 becomes 3, 3
                // becomes 4 and 4 becomes 5.
                if (from > to) {
                    for (PlaylistItem it : items) {
                        if (it.getPosition() == from) {
                            it.setPosition(to);
                        } else {
                            it.setPosition(it.getPosition() + 1);
                        }
                    }
                } else {
                    // Moving down, for example from 2 to 5: if the range holds positions 2 to 5,
                    // the item at 2 becomes 5 and the others shift up, so 3 becomes 2, 4 becomes 3
                    // and 5 becomes 4. The list is reversed first, and the reversed list is what
                    // updateItems receives.
                    result = CollectionsKt.reversed((Iterable) items);
                    Iterator iterator = result.iterator();
                    while (iterator.hasNext()) {
                        PlaylistItem item = (PlaylistItem) iterator.next();
                        if (item.getPosition() == from) {
                            item.setPosition(to);
                        } else {
                            item.setPosition(item.getPosition() - 1);
                        }
                    }
                }
                // All new positions are written in one updateItems call; when from equals to, the
                // else branch runs and the item at from keeps its position.
                databaseOf(QueueViewModel.this).updateItems(result);
                return true;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ItemMovedObserver(result));
        return result;
    }

    public final MutableLiveData<Boolean> renamePlaylist(final long id, final String newName) {
        Intrinsics.checkNotNullParameter(newName, "newName");
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Boolean call() {
                // Renames by id only; newName has already been checked for null on the calling
                // thread.
                databaseOf(QueueViewModel.this).renamePlaylist(id, newName);
                return true;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new PlaylistRenamedObserver(result));
        return result;
    }

    public final MutableLiveData<Boolean> setPlaylistFlag(final Playlist playlist, final boolean flag) {
        Intrinsics.checkNotNullParameter(playlist, "playlist");
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Boolean call() {
                // The flag is stored through setPlaylistShuffle keyed by the playlist's id; no
                // other field of the playlist is read.
                databaseOf(QueueViewModel.this).setPlaylistShuffle(playlist.getId(), flag);
                return true;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new PlaylistFlagObserver(result));
        return result;
    }

    public final MutableLiveData<Boolean> removeItem(final PlaylistItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Boolean call() {
                // Deletes by the item's id only.
                databaseOf(QueueViewModel.this).removeItem(item.getId());
                return true;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ItemDeletedObserver(result));
        return result;
    }

    public final MutableLiveData<Boolean> insertItems(final PlaylistItem... playlistItem) {
        Intrinsics.checkNotNullParameter(playlistItem, "playlistItem");
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Boolean call() {
                // Arrays.copyOf hands the DAO a new array holding the same item references, so
                // later changes to the caller's array slots do not reach it.
                databaseOf(QueueViewModel.this).addItems((PlaylistItem[]) Arrays.copyOf(playlistItem, playlistItem.length));
                return true;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new ItemsInsertedObserver(result));
        return result;
    }

    public final LiveData<PagedList<PlaylistItem>> getPagedItems(long playlistId) {
        DataSource.Factory factory = getDatabase().getItemsPaged(playlistId);
        // 50 is the page size; the built LiveData loads pages from the factory as the list is read
        // and emits a new PagedList whenever the data source is invalidated.
        LivePagedListBuilder livePagedListBuilder = new LivePagedListBuilder<>(factory, 50);
        LiveData data = livePagedListBuilder.build();
        Intrinsics.checkNotNullExpressionValue(data, "livePagedListBuilder.build()");
        return data;
    }

    public final LiveData<Boolean> deletePlaylist(final Playlist playlist) {
        Intrinsics.checkNotNullParameter(playlist, "playlist");
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Boolean call() {
                // Deletes by the playlist's id only.
                databaseOf(QueueViewModel.this).deletePlaylist(playlist.getId());
                return true;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new PlaylistDeletedObserver(result));
        return result;
    }

    public final MutableLiveData<Boolean> saveItem(final PlaylistItem video) {
        Intrinsics.checkNotNullParameter(video, "video");
        final MutableLiveData result = new MutableLiveData<>();
        Observable.fromCallable(new Callable() {
            @Override
            public final Boolean call() {
                // Stores a single item through insertItem and signals through VideoSavedObserver,
                // which reports true whatever value is emitted.
                databaseOf(QueueViewModel.this).insertItem(video);
                return true;
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new VideoSavedObserver(result));
        return result;
    }

    public final LiveData<List<Playlist>> getPlaylists() {
        // Returns the DAO's full playlist list as LiveData, with no paging.
        return getDatabase().getAllPlaylists();
    }

    public final LiveData<PagedList<Playlist>> getPagedPlaylists() {
        // Same paging setup as getPagedItems, page size 50, over the factory from
        // getPlaylistsPaged.
        DataSource.Factory factory = getDatabase().getPlaylistsPaged();
        LivePagedListBuilder livePagedListBuilder = new LivePagedListBuilder<>(factory, 50);
        LiveData data = livePagedListBuilder.build();
        Intrinsics.checkNotNullExpressionValue(data, "livePagedListBuilder.build()");
        return data;
    }
}
