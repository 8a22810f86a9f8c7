/*
 * Sets the held MutableLiveData to true whenever the Rx stream emits, ignoring the emitted value;
 * QueueViewModel.insertItems subscribes it after the item array is stored.
 */
package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

final class ItemsInsertedObserver<T> implements Consumer<Boolean> {
    final MutableLiveData result;

    ItemsInsertedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        result.setValue(true);
    }
}
