package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

/** Posts the id of the inserted playlist to the given live data. */
final class PlaylistIdObserver<T> implements Consumer<Long> {
    final MutableLiveData result;

    /**
     * result is the LiveData that the view model returned to the caller.
     */
    PlaylistIdObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Long playlistId) {
        // The id from insertPlaylist goes to b unchanged.
        result.setValue(playlistId);
    }
}
