/*
 * Declares what a download backend offers: starting or binding its service with a Context,
 * queueing a URL for a path with progress, retry, restart, header and Wi-Fi-only options, querying
 * status and byte counts per id, a connection check, showing a notification for an id, and
 * release.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

import com.liulishuo.filedownloader.model.FileDownloadHeader;

public interface DownloadEngine
{
    public abstract void startService(Context context);

    public abstract void bindService(Context context, Runnable callback);

    public abstract void setKeepAlive(boolean keepAlive);

    public abstract boolean enqueueTask(String url, String path, boolean pathIsDirectory, int progressCount, int progressInterval, int retryCount, boolean forceRestart, FileDownloadHeader header, boolean wifiOnly);

    public abstract byte getStatus(int id);

    public abstract boolean isRunning(int id);

    public abstract boolean isDownloading(int id);

    public abstract boolean isPaused(int id);

    public abstract long getSoFarBytes(int id);

    public abstract long getTotalBytes(int id);

    public abstract boolean isConnected();

    public abstract void release();

    public abstract void showNotification(int id, Notification notification);
}
