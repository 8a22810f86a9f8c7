/*
 * Sets the held MutableLiveData to true whenever the Rx stream emits, ignoring the emitted value;
 * QueueViewModel.deletePlaylist subscribes it after a playlist is deleted.
 */
package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

final class PlaylistDeletedObserver<T> implements Consumer<Boolean> {
    final MutableLiveData result;

    PlaylistDeletedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        result.setValue(true);
    }
}
