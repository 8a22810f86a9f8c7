/*
 * Passes its stored throwable to WebResourceHelper.rethrowUnchecked when run; the throw null after
 * it means run never returns normally.
 */
package com.gardelia.video.castitall;

public final class ErrorReportRunnable implements Runnable {
    private final Throwable error;

    public ErrorReportRunnable(Throwable error) {
      this.error = error;
    }

    @Override
    public final void run() {
        WebResourceHelper.rethrowUnchecked(this.error);
        throw null;
    }
}
