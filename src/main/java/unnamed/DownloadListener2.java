/*
 * Callback base for a download task's lifecycle: start, headers, per-block progress, finish and
 * resume, pause, cancel, finish, and failure with or without retry. supportsResume, onStarted and
 * onPaused have defaults; every other callback must be implemented.
 */
package unnamed;

public abstract class DownloadListener2 {
    /**
     * Returns false unless a subclass overrides it to report resume support.
     */
    @SuppressWarnings("unused")
    protected boolean supportsResume() {
        return false;
    }

    @SuppressWarnings("unused")
    protected void onStarted(DownloadTask task) {
    }

    protected abstract void onHeadersReceived(DownloadTask pTask,
                                              String pFilename, boolean pResumable, int pStartBlock, int pBlockCount);

    protected abstract void onFailed(DownloadTask pTask, Throwable pThrowable);

    protected abstract void onFailedWithRetry(DownloadTask pTask,
                                              Throwable pThrowable, int pRetries, int pMaxRetries);

    protected abstract void onFinished(DownloadTask pTask);

    @SuppressWarnings("unused")
    protected void onPaused(DownloadTask pTask) {
    }

    protected abstract void onCancelled(DownloadTask pTask);

    protected abstract void onBlockFinished(DownloadTask pTask, int pBlockIndex, int pBlockSize);

    protected abstract void onBlockProgress(DownloadTask pTask, int pBlockIndex, int pBlockDownloadedSize);

    protected abstract void onBlockResumed(DownloadTask pTask, int pBlockIndex, int pBlockSize);
}
