package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** The callers' names for AndroidSchedulers.mainThread(). */
public final class MainThreadScheduler {
    public static Scheduler mainThread() { return AndroidSchedulers.mainThread(); }
    public static Scheduler get() { return AndroidSchedulers.mainThread(); }
    public static Scheduler main() { return AndroidSchedulers.mainThread(); }
    public static Scheduler instance() { return AndroidSchedulers.mainThread(); }
}
