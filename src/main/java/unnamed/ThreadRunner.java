/*
 * Runs tasks one at a time on a HandlerThread that starts on first use and quits after delayMillis
 * without work. post starts the thread when needed, cancels any pending quit and queues the task
 * as message 1. After each task a quit, message 0, is scheduled, and quitIfIdle drops the thread
 * only when no task is queued. callAsync returns results on the caller's Looper, while
 * callWithTimeout blocks the caller.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadRunner {
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Guards handlerThread and handler, which post and quitIfIdle create or clear.
     */
    private final Object lock = new Object();

    private final String threadName;
    private final int threadPriority;
    private final int delayMillis;
    private int threadStartCount;

    public interface ResultListener<T> {
        void onResult(T result);
    }

    private Handler.Callback callback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    quitIfIdle();
                    return true;
                case 1:
                    runAndScheduleQuit((Runnable) msg.obj);
                    return true;
            }
            return true;
        }
    };

    public ThreadRunner(String threadName, int threadPriority, int delayMillis) {
        this.threadName = threadName;
        this.threadPriority = threadPriority;
        this.delayMillis = delayMillis;
        threadStartCount = 0;
    }

    private void post(Runnable task) {
        synchronized (lock) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread(threadName, threadPriority);
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper(), callback);
                threadStartCount++;
            }
            // Dropping the pending quit keeps the thread alive for the task just queued.
            handler.removeMessages(0);
            handler.sendMessage(handler.obtainMessage(1, task));
        }
    }

    /**
     * Returns the callable's result, or null if it threw. Throws InterruptedException("timeout")
     * once timeout milliseconds pass without completion, and interrupts during the wait are
     * ignored.
     */
    public <T> T callWithTimeout(final Callable<T> callable, int timeout) throws InterruptedException {
        final ReentrantLock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicBoolean running = new AtomicBoolean(true);

        post(new Runnable() {
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Exception ignored) {
                }

                // The result is set before running is cleared under this lock, so a waiter that
                // sees running false also sees the result.
                lock.lock();
                try {
                    running.set(false);
                    condition.signal();
                } finally {
                    lock.unlock();
                }
            }
        });

        lock.lock();
        try {
            // Catches a task that finished before this thread took the lock, whose signal would
            // otherwise be missed.
            if (!running.get()) {
                return result.get();
            }

            long nanos = TimeUnit.MILLISECONDS.toNanos(timeout);
            do {
                try {
                    nanos = condition.awaitNanos(nanos);
                } catch (InterruptedException e) {
                }
                if (running.get()) {
                    if (nanos <= 0) {
                        throw new InterruptedException("timeout");
                    }
                } else {
                    return result.get();
                }
            } while (true);
        } finally {
            lock.unlock();
        }
    }

    void quitIfIdle() {
        synchronized (lock) {
            // A task queued since the quit was scheduled keeps the thread alive; clearing both
            // fields makes the next post start a new thread.
            if (handler.hasMessages(1)) {
                return;
            }

            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
    }

    void runAndScheduleQuit(Runnable task) {
        task.run();
        synchronized (lock) {
            handler.removeMessages(0);
            handler.sendMessageDelayed(handler.obtainMessage(0), delayMillis);
        }
    }

    public <T> void callAsync(Callable<T> callable, ResultListener<T> listener) {
        // new Handler() binds to the calling thread's Looper, so the caller needs one, and the
        // listener runs there.
        Handler handler = new Handler();
        post(new CallableTask(this, callable, handler, listener));
    }
}
