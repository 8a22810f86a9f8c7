package com.gardelia.video.castitall.queue;

import androidx.lifecycle.MutableLiveData;

import unnamed.ResultConsumer;

/**
 * Used by removeItem; the task's Boolean is ignored.
 */
final class ItemDeletedObserver<T> implements ResultConsumer<Boolean> {
    final MutableLiveData result;

    ItemDeletedObserver(MutableLiveData result) {
        this.result = result;
    }

    @Override
    public final void accept(Boolean data) {
        // Always passes true once the removal task has succeeded.
        result.b(true);
    }
}
