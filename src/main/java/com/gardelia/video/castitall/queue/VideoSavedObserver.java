/*
 * Sets the held MutableLiveData to true whenever the Rx stream emits, ignoring the emitted value;
 * QueueViewModel.saveItem subscribes it after one item is inserted.
 */
package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

final class VideoSavedObserver<T> implements Consumer<Boolean> {
    final MutableLiveData result;

    VideoSavedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean s) {
        result.setValue(true);
    }
}
