package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.SingleScheduler;

import java.util.concurrent.Executor;

/** A scheduler with one thread of its own (RxJava's SingleScheduler) that also runs plain Runnables. */
public class BackgroundExecutor extends Scheduler implements Executor {
    private final Scheduler single = new SingleScheduler();

    @Override
    public Worker createWorker() { return single.createWorker(); }

    @Override
    public void execute(Runnable command) { single.scheduleDirect(command); }
}
