/*
 * Lets one thread run an HTTP call while another waits for its result with a deadline. run
 * executes the call, publishes the response (null on failure) under this object's monitor and
 * wakes the waiters. waitForResponse blocks until that happens, the deadline passes or the wait is
 * interrupted, then returns whatever response is held. When the cookie manager is not in use, run
 * also cancels the call and closes the body after publishing.
 */
package com.gardelia.video.castitall;

import android.util.Log;

import com.garvelin.android.utils.PermissionUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

class ResponseWaiter implements Runnable {
    public static final String TAG = ResponseWaiter.class.getSimpleName();
    private static boolean debugLogging = PermissionUtils.isDebug();
    private final Call call;
    private final Request request;
    private Response response = null;
    /**
     * Set together with response, so a null response still ends the wait; it marks that the call
     * finished even when it failed.
     */
    private boolean responseReady = false;

    ResponseWaiter(Request request, Call call) {
        this.request = request;
        this.call = call;
    }

    private void storeResponse(Response response) {
        synchronized (this) {
            this.response = response;
            this.responseReady = true;
            notifyAll();
        }
    }

    /**
     * The deadline is 20 s, plus, for GET requests only, 30 s when z is true or 10 s when it is
     * false. For example, a GET with z false waits at most 30 s, while a POST waits 20 s whatever
     * z is.
     */
    public Response waitForResponse(boolean z) {
        synchronized (this) {
            String method = this.request.method();
            int i = z ? 30000 : 10000;
            long currentTimeMillis = System.currentTimeMillis() + 20000 + ((long) ((!"GET".equals(method) ? 0 : 1) * i));
            // Rechecks the flag, the response and the clock after every wake-up, so a spurious
            // wake-up only leads to another wait.
            while (this.response == null && System.currentTimeMillis() < currentTimeMillis && !this.responseReady) {
                try {
                    // Waits for the time left until the deadline; an interrupt ends the wait early.
                    wait(Math.max(1L, currentTimeMillis - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    if (debugLogging) {
                        Log.w(TAG, "Error waiting on " + this.request.url().url(), e);
                    }
                    // An interrupt stops the wait and returns the response held so far, which may
                    // be null.
                    break;
                }
            }
            return this.response;
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setName("WaitForResponse");
        Response response = null;
        try {
            try {
                // Any failure leaves response null, which is still published so waiters return
                // promptly instead of running to the deadline.
                response = this.call.execute();
            } catch (Throwable e2) {
                if (debugLogging) {
                    Log.w(TAG, "Error making request " + this.request.url().url(), e2);
                }
            }
            storeResponse(response);
            try {
                if (!BrowserWebClient.USE_COOKIE_MANAGER) {
                    try {
                        this.call.cancel();
                    } catch (Throwable e3) {
                        if (debugLogging) {
                            Log.w(TAG, "Error consuming head request for " + this.request.url().url(), e3);
                        }
                    }
                    if (response != null) {
                        try {
                            response.body().close();
                        } catch (Throwable e4) {
                            if (debugLogging) {
                                Log.w(TAG, "Errro closing response", e4);
                            }
                        }
                    }
                }
            } catch (Throwable e5) {
                if (debugLogging) {
                    Log.w(TAG, "Error clearing response.", e5);
                }
            }
        } catch (Throwable th) {
            if (debugLogging) {
                Log.w(TAG, "Error running wait for response.", th);
            }
            // If anything threw before publishing, the result is published here so a waiter is not
            // left until the deadline.
            if (!this.responseReady) {
                storeResponse(response);
            }
        }
    }
}
