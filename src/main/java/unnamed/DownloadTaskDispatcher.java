/*
 * Runs download start requests on a three-thread pool held by a lazily created singleton. Each
 * request is wrapped so that it can be found in, and removed from, the pending queue before a
 * thread picks it up. Expiring drops the whole pool and replaces it with a fresh one. The
 * dispatcher's methods are synchronized, so calls through it run one at a time.
 */
package unnamed;

import com.liulishuo.filedownloader.ITaskHunter;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.util.FileDownloadExecutors;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

class DownloadTaskDispatcher {

    private final TaskExecutor executor = new TaskExecutor();

    public static DownloadTaskDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    synchronized void expireTasks() {
        executor.expire();
    }

    synchronized void removeTask(ITaskHunter.IStarter task) {
        executor.remove(task);
    }

    synchronized void submitTask(ITaskHunter.IStarter task) {
        executor.execute(task);
    }

    /**
     * Loading this holder, which happens on the first getInstance call, also points the library's
     * message snapshot flow at a MessageSnapshotGate.
     */
    private static class SingletonHolder {
        private static final DownloadTaskDispatcher instance = new DownloadTaskDispatcher();

        static {
            com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        }
    }

    private static class StartTask implements Runnable {
        private final ITaskHunter.IStarter task;
        private boolean cancelled;

        StartTask(ITaskHunter.IStarter task) {
            this.task = task;
            this.cancelled = false;
        }

        // Lets the queue find this wrapper by the task it wraps.
        @Override
        public boolean equals(Object o) {
            return super.equals(o) || o == this.task;
        }

        @Override
        public void run() {
            if (!this.cancelled) {
                this.task.start();
            }
        }
    }

    private static class TaskExecutor {
        private ThreadPoolExecutor executor;
        private LinkedBlockingQueue<Runnable> queue;

        TaskExecutor() {
            this.initExecutor();
        }

        private void initExecutor() {
            this.queue = new LinkedBlockingQueue();
            this.executor = FileDownloadExecutors.newDefaultThreadPool(3, this.queue, "LauncherTask");
        }

        public void expire() {
            if (FileDownloadLog.NEED_LOG) {
                FileDownloadLog.d(this, "expire %d tasks", new Object[]{Integer.valueOf(this.queue.size())});
            }

            // shutdownNow interrupts running starts and discards queued ones. The new queue and
            // pool let later submissions proceed.
            this.executor.shutdownNow();
            this.initExecutor();
        }

        public void execute(ITaskHunter.IStarter task) {
            this.executor.execute(new StartTask(task));
        }

        /**
         * Only tasks still waiting in the queue can be removed. Matching is by identity on the
         * wrapped task, and at most one wrapper is removed per call.
         */
        public void remove(ITaskHunter.IStarter task) {
            for (Runnable r : this.queue) {
                if (r instanceof StartTask && ((StartTask) r).task == task) {
                    this.queue.remove(r);
                    break;
                }
            }
        }
    }
}
