package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The callers' names for Schedulers.io(). */
public final class IoScheduler {
    public static Scheduler io() { return Schedulers.io(); }
    public static Scheduler get() { return Schedulers.io(); }
    public static Scheduler instance() { return Schedulers.io(); }
    public static Scheduler getInstance() { return Schedulers.io(); }
}
