/*
 * Sets the held MutableLiveData to true whenever the Rx stream emits, ignoring the emitted value;
 * QueueViewModel.addItems subscribes it after items are appended.
 */
package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

final class ItemsAddedObserver<T> implements Consumer<Boolean> {
    final MutableLiveData result;

    ItemsAddedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        result.setValue(true);
    }
}
