package com.garvelin.cast.util.connectsdkhelper.control;

import unnamed.ResultConsumer;

/**
 * Stateless; the shared INSTANCE passes a received throwable to CastNotificationManager.
 */
public final class ErrorRethrower implements ResultConsumer {
    public static final ErrorRethrower INSTANCE = new ErrorRethrower();

    @Override
    public final void accept(Object it) {
        CastNotificationManager.access$21800(((Throwable) it));
        throw null;
    }

    private ErrorRethrower() {
    }
}
