/*
 * Sets the held MutableLiveData to true whenever the Rx stream emits, ignoring the emitted value;
 * QueueViewModel.moveItem subscribes it once the shifted positions are written.
 */
package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

final class ItemMovedObserver<T> implements Consumer<Boolean> {
    final MutableLiveData result;

    ItemMovedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        result.setValue(true);
    }
}
