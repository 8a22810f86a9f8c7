/*
 * A future that callers complete themselves through set, setException or setFuture. The overrides
 * re-expose the inherited completion methods as public, and create is the only way to build one.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public final class ResultFuture<V> extends androidx.concurrent.futures.AbstractResolvableFuture<V> {
    private ResultFuture() {
    }

    public static <V> ResultFuture<V> create() {
        return new ResultFuture<>();
    }

    @Override
    public boolean setFuture(ListenableFuture<? extends V> future) {
        return super.setFuture(future);
    }

    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
