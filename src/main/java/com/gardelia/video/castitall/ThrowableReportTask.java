/*
 * Runnable that hands its stored throwable to VideoWebChromeClient.rethrowUnchecked on whatever
 * thread runs it.
 */
package com.gardelia.video.castitall;

public final class ThrowableReportTask implements Runnable {
    private final Throwable throwable;

    public ThrowableReportTask(Throwable th) {
        this.throwable = th;
    }

    @Override
    public final void run() {
        VideoWebChromeClient.rethrowUnchecked(this.throwable);
    }
}
