/*
 * Sets the held MutableLiveData to true whenever the Rx stream emits, ignoring the emitted value;
 * QueueViewModel.removeItem subscribes it after an item is deleted.
 */
package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

final class ItemDeletedObserver<T> implements Consumer<Boolean> {
    final MutableLiveData result;

    ItemDeletedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        result.setValue(true);
    }
}
