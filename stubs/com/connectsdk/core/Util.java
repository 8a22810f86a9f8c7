// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: posts listener answers and runnables to the main looper.
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

public final class Util {
    private static Handler handler;

    private Util() {
    }

    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void runOnUI(Runnable runnable) {
        getHandler().post(runnable);
    }

    /** The answer is not checked against the listener's type, so a listener typed by a wildcard or type variable can be given one (or null). */
    @SuppressWarnings("unchecked")
    public static void postSuccess(final ResponseListener<?> listener, final Object object) {
        if (listener == null) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                ((ResponseListener<Object>) listener).onSuccess(object);
            }
        });
    }

    public static void postError(final ResponseListener<?> listener, final ServiceCommandError error) {
        if (listener == null) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
