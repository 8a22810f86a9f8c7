/*
 * Declares the contract of a download task: starting and pausing it, querying its URL, path,
 * status and byte progress, and configuring it through setters declared to return a DownloadTask
 * so calls can be chained. Nested interfaces define callbacks for status changes, task readiness
 * and per-status handling, plus a provider of a single int value.
 */
package unnamed;

public interface DownloadTask {
    int start();

    boolean pause();

    int getId();

    String getUrl();

    String getPath();

    Object getTag();

    boolean isRunning();

    /**
     * Byte counts come in an int form and, through getTotalBytesLong and getSoFarBytesLong, a long
     * form; only the long form can hold counts above Integer.MAX_VALUE.
     */
    int getTotalBytes();

    int getSoFarBytes();

    int getSpeed();

    boolean isWifiRequired();

    byte getStatus();

    DownloadListener2 getModel();

    int getConnectionCount();

    String getFilename();

    Throwable getErrorCause();

    boolean isFinished();

    DownloadTask setListener(DownloadListener2 downloadListener);

    DownloadTask setPath(String path);

    int getIndex();

    DownloadTask setTag(Object obj);

    boolean isStarted();

    boolean isPending();

    DownloadTask setFlag(int flag);

    int getProgressPercent();

    long getTotalBytesLong();

    long getSoFarBytesLong();

    String getFolder();

    ValueProvider getValueProvider();

    boolean isPartial();

    DownloadTask setHeaderFlag(String header, boolean value);

    DownloadTask addHeader(String header, String value);

    DownloadTask setForceReDownload(boolean force);

    interface DownloadStatusListener {
        void onStart();

        void onPause();

        void onEnd();
    }

    interface TaskReadyListener {
        void onTaskReady(DownloadTask task);
    }

    interface DownloadTaskListener {
        boolean shouldHandleStatus(int status);
        void onPrepared();
        void onConnected();
        void onCompleted();
        void onEnded();
        boolean isAlive();
        DownloadTask getTask();
        int getSessionId();
        boolean isDeleted();
        boolean isDone();
        com.liulishuo.filedownloader.ITaskHunter.IMessageHandler getTarget();
        Object getAttachment();
    }

    interface ValueProvider {
        int getValue();
    }
}
