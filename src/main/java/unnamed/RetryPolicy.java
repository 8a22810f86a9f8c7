package unnamed;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * retryWhen handler: after each error it resubscribes once the delay has passed, at most
 * maxRetries times; after that the chain completes.
 */
public class RetryPolicy implements Function<Flowable<Throwable>, Publisher<?>> {
    private final long delay;
    private final TimeUnit unit;
    private final int maxRetries;

    public RetryPolicy(long delay, TimeUnit unit, int maxRetries) {
        this.delay = delay;
        this.unit = unit;
        this.maxRetries = maxRetries;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> errors) {
        return errors.zipWith(Flowable.range(1, maxRetries), (error, attempt) -> attempt)
                .flatMap(attempt -> Flowable.timer(delay, unit));
    }
}
