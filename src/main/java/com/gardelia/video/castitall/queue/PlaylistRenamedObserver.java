package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import unnamed.ResultConsumer;

/**
 * Used by renamePlaylist; the task's Boolean is ignored.
 */
final class PlaylistRenamedObserver<T> implements ResultConsumer<Boolean> {
    final MutableLiveData result;

    PlaylistRenamedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        // Always passes true, whatever name was written.
        result.b(true);
    }
}
