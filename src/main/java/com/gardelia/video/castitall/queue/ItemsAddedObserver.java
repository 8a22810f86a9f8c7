package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import unnamed.ResultConsumer;

/**
 * Used by addItems; the Boolean from the task is not read.
 */
final class ItemsAddedObserver<T> implements ResultConsumer<Boolean> {
    final MutableLiveData result;

    ItemsAddedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        // Always passes true, including when the list was empty.
        result.b(true);
    }
}
