/*
 * Runnable that, when run, passes the Throwable captured at construction to
 * CastItAllApplication.access$23700.
 */
package com.gardelia.video.castitall;

public final class RethrowRunnable implements Runnable {
   private final Throwable throwable;

   public RethrowRunnable(Throwable throwable) {
      this.throwable = throwable;
   }

   @Override
   public final void run() {
      CastItAllApplication.access$23700(this.throwable);
      throw null;
   }
}
