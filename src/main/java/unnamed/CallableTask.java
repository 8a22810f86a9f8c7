/*
 * Runs a Callable on whichever thread executes it and posts the result through the stored Handler
 * to a ResultPoster. The listener therefore receives the result on that Handler's thread, and
 * receives null when the call threw.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;

class CallableTask implements Runnable {
    final Callable callable;
    final Handler handler;
    final ThreadRunner.ResultListener listener;

    CallableTask(ThreadRunner runner, Callable callable, Handler handler, ThreadRunner.ResultListener listener) {
        this.callable = callable;
        this.handler = handler;
        this.listener = listener;
    }

    public void run() {
        Object result = null;
        try {
            result = callable.call();
        } catch (Exception ignored) {
        }
        handler.post(new ResultPoster(this, result));
    }
}
