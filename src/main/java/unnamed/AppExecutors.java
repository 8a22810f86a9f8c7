/*
 * Exposes the main thread, posting to it, and background and main executors.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface AppExecutors {
    Thread getMainThread();
    void postToMainThread(Runnable runnable);

    Executor getBackgroundExecutor();
    Executor getMainExecutor();
}
