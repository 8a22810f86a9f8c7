package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import unnamed.ResultConsumer;

/**
 * Used by deletePlaylist; the task's Boolean is ignored.
 */
final class PlaylistDeletedObserver<T> implements ResultConsumer<Boolean> {
    final MutableLiveData result;

    PlaylistDeletedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        // Always passes true once the delete task has succeeded.
        result.b(true);
    }
}
