/*
 * Singleton RxJava Consumer that casts each received value to Throwable and hands it to
 * CastNotificationManager.onMediaSessionError.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import io.reactivex.functions.Consumer;

public final class ErrorRethrower implements Consumer {
    public static final ErrorRethrower INSTANCE = new ErrorRethrower();

    @Override
    public final void accept(Object it) {
        CastNotificationManager.onMediaSessionError(((Throwable) it));
    }

    private ErrorRethrower() {
    }
}
