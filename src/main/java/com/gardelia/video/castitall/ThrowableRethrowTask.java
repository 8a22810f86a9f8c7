package com.gardelia.video.castitall;

/**
 * Runnable that rethrows a stored throwable unchanged; ConsoleMessageTask posts it to the UI
 * thread.
 */
public final class ThrowableRethrowTask implements Runnable {
    private final Throwable throwable;

    public ThrowableRethrowTask(Throwable th) {
        this.throwable = th;
    }

    @Override
    public final void run() {
        // Rethrows the error on the thread this task runs on
        ConsoleMessageTask.rethrow(this.throwable);
    }
}
