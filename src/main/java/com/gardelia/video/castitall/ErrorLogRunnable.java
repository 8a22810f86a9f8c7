/*
 * Holds a throwable and passes it to a CastItAllApplication static method when run.
 */
package com.gardelia.video.castitall;

public final class ErrorLogRunnable implements Runnable {
    private final Throwable error;

    public ErrorLogRunnable(Throwable error) {
      this.error = error;
    }

    @Override
    public final void run() {
        CastItAllApplication.access$23500(this.error);
    }
}
