/*
 * Receives a download's start, progress, finished segments, warnings and errors, and answers
 * whether a failure is retried.
 */
package unnamed;

import com.liulishuo.filedownloader.download.DownloadRunnable;

public interface DownloadCallback {
    boolean shouldRetry(Exception exc);

    void onStarted();

    void onProgress(long bytes);

    void onError(Exception exc);

    void onWarning(Exception exc);

    void onSegmentDownloaded(DownloadRunnable segment, long offset, long length);
}
