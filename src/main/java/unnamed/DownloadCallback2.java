/*
 * Callbacks for a download's life cycle, each event getting the FileDownloader library's
 * MessageSnapshot. Three boolean queries report whether the download has started, finished or
 * paused; reset takes no snapshot.
 */
package unnamed;

import com.liulishuo.filedownloader.message.MessageSnapshot;

interface DownloadCallback2 {

    boolean isStarted();
    void onStarted(MessageSnapshot snapshot);

    boolean isFinished();
    void onCompleted(MessageSnapshot snapshot);

    boolean isPaused();
    void onProgress(MessageSnapshot snapshot);
    void onPaused(MessageSnapshot snapshot);

    void onError(MessageSnapshot snapshot);
    void onPending(MessageSnapshot snapshot);

    void onConnected(MessageSnapshot snapshot);
    void onRetry(MessageSnapshot snapshot);
    void reset();
    void onBlockComplete(MessageSnapshot snapshot);
}
