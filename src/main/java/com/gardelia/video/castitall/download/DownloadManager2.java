/*
 * Runs file downloads through the FileDownloader library and keeps each download's CastDatabase
 * row, its DownloadListener2 listeners, an ongoing notification and wake and Wi-Fi locks in step
 * with the library's task events. getInstance builds the one shared manager: it installs an
 * OkHttp-based connection factory, makes task ids equal database ids by file path, reconciles
 * stored statuses in the background and sets a global monitor. startDownload creates one task per
 * DownloadItem, and the monitor attaches a listener to each task that writes status changes and
 * fans them out. Start and progress events refresh the notification and take the locks;
 * completion, failure and task-end events call stopIfIdle, which drops them once no row is
 * DOWNLOADING.
 */
package com.gardelia.video.castitall.download;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.app.NotificationCompat;

import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.WakeLockTags;

import java.io.IOException;
import java.net.Proxy;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import unnamed.CastProxyConfig;
import unnamed.HlsServlet;
import unnamed.StreamServer;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import unnamed.HttpConnection2;

public class DownloadManager2 {
    /**
     * Application context stored by the first getInstance call; every other method reads it, so
     * nothing here works before getInstance has run.
     */
    private static Context context;
    private static boolean debugLogging;
    /**
     * Last notification built by updateNotification; stopIfIdle cancels the posted notification
     * only while this is non-null, then sets it back to null.
     */
    private Notification notification;
    private PowerManager powerManager;
    /**
     * Copy-on-write so listeners can be added or removed while a callback is iterating over them;
     * a listener added twice is held once.
     */
    private Set<DownloadListener2> listeners = new CopyOnWriteArraySet();
    /**
     * Time of the last progress report to listeners, shared by all tasks, so concurrent downloads
     * share a single report per second between them.
     */
    private long lastProgressTime = 0;
    private WifiManager wifiManager;
    /**
     * Created once by acquireLocks and then reused; its held state also tells updateNotification
     * whether foreground mode was already entered.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private static DownloadManager2 instance = null;
    private static final String TAG = "d";
    /**
     * Starts at -1 so that the first logTiming call reports zero elapsed time.
     */
    private static long lastLogTime = -1;

    static {
        // Read once when the class loads; when false, logTiming does nothing.
        debugLogging = PermissionUtils.isDebug();
    }

    private DownloadManager2() {
    }

    /**
     * The id generator set in getInstance makes task ids equal database ids, so the task id finds
     * the row directly; null means no row has that id.
     */
    private DownloadItem findItem(BaseDownloadTask downloadTask) {
        return CastDatabase.getDownload(downloadTask.getId());
    }

    public static DownloadManager2 getInstance(Activity activity) {
        return getInstance(activity.getApplication());
    }

    /**
     * The null check is not synchronized, so the first call is expected on a single thread;
     * everything below runs only on that first call, and later calls just return the instance.
     */
    public static DownloadManager2 getInstance(Application application) {
        if (instance == null) {
            logTiming("start dm");
            // Assigned before the setup that follows, so the background runnables below can reach
            // it through the static field.
            instance = new DownloadManager2();
            logTiming("dm created");
            context = application.getApplicationContext();
            logTiming("dm set context");
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            logTiming("ok builder");
            HttpClientUtils.configureClient(builder);
            // Connections bypass any system proxy only when the app's proxy setting is off and
            // casting is supported; otherwise the proxy choice made by HttpClientUtils stands.
            if (!AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported()) {
                builder = builder.proxy(Proxy.NO_PROXY);
            }
            // All library connections go through this factory, with a 120 second connect timeout
            // on top of HttpClientUtils' configuration.
            HttpConnection2.HttpConnectionFactory httpConnectionFactory = new HttpConnection2.HttpConnectionFactory(builder.connectTimeout(120L, TimeUnit.SECONDS));
            logTiming("dm builder created");
            FileDownloadLog.NEED_LOG = true;
            com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker initMaker = FileDownloader.setupOnApplicationOnCreate(application);
            // Downloads stored in the database keep their database id as task id
            initMaker.idGenerator(new FileDownloadHelper.IdGenerator() {
                @Override
                public int transOldId(int i, String url, String path, boolean pathAsDirectory) {
                    DownloadItem item = CastDatabase.getDownloadByFile(path);
                    return item != null ? (int) item.getId() : i;
                }

                @Override
                public int generateId(String url, String path, boolean pathAsDirectory) {
                    DownloadItem item = CastDatabase.getDownloadByFile(path);
                    if (item == null) {
                        return -1;
                    }
                    return (int) item.getId();
                }
            });
            initMaker.connectionCreator(httpConnectionFactory);
            logTiming("dm init custom");
            // Reconciles stored statuses with the library's status codes off the calling thread;
            // any code not listed below leaves the row unchanged.
            AppSupport.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("dmstart");
                    for (DownloadItem downloadItem : CastDatabase.getDownloadsRemovingMissing()) {
                        byte statusCode = DownloadManager2.instance.getStatusCode(downloadItem);
                        if (statusCode == -2) {
                            DownloadManager2.setItemStatus(downloadItem, DownloadStatus.PAUSED);
                        } else if (statusCode == -3) {
                            DownloadManager2.setItemStatus(downloadItem, DownloadStatus.COMPLETE);
                        } else if (statusCode == -1) {
                            DownloadManager2.setItemStatus(downloadItem, DownloadStatus.FAILED);
                        } else if (statusCode == 6) {
                            DownloadManager2.setItemStatus(downloadItem, DownloadStatus.DOWNLOADING);
                        } else if (statusCode == 1) {
                            DownloadManager2.setItemStatus(downloadItem, DownloadStatus.QUEUED);
                        } else if (statusCode == 3) {
                            DownloadManager2.setItemStatus(downloadItem, DownloadStatus.DOWNLOADING);
                        } else if (statusCode == 0) {
                            if (DownloadManager2.instance.getProgress(downloadItem) > 0) {
                                DownloadManager2.setItemStatus(downloadItem, DownloadStatus.PAUSED);
                            } else {
                                DownloadManager2.setItemStatus(downloadItem, DownloadStatus.QUEUED);
                            }
                        }
                    }
                }
            });
            logTiming("dm looped downloads");
            AppSupport.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("dmthreadcnt");
                    FileDownloader.getImpl().setMaxNetworkThreadCount(12);
                }
            });
            logTiming("dm max thread");
            instance.registerGlobalListener();
            logTiming("dm global listener");
        }
        return instance;
    }

    /**
     * When debug logging is on, measures milliseconds since the previous call and moves
     * lastLogTime forward; calls at 1000 and 1250 ms give a message starting "250 - ".
     */
    private static void logTiming(String step) {
        if (debugLogging) {
            long currentTimeMillis = System.currentTimeMillis();
            if (lastLogTime < 0) {
                lastLogTime = currentTimeMillis;
            }
            String message = currentTimeMillis - lastLogTime + " - " + step;
            lastLogTime = currentTimeMillis;
        }
    }

    /**
     * Rebuilds the notification from the database: one DOWNLOADING row shows its file name and
     * percentage, several show a count, none hands off to stopIfIdle. When updateOnly is false it
     * also enters foreground mode and takes the locks.
     */
    private void updateNotification(boolean updateOnly) {
        DownloadItem downloadItem = null;
        int count = 0;
        for (DownloadItem candidate : CastDatabase.getDownloadsRemovingMissing()) {
            if (candidate.getStatus() == DownloadStatus.DOWNLOADING) {
                count++;
                // Keeps the last DOWNLOADING row seen; it is read only when count ends at 1, where
                // it is the only one.
                downloadItem = candidate;
            }
        }
        if (count > 0) {
            Intent intent = new Intent(context, DownloadsActivity.class);
            PendingIntent activity = PendingIntent.getActivity(context, 2131, intent, 134217728);
            AppSupport.logMessage("Creating download notification");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.download_animation);
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            builder.setContentIntent(activity);
            if (count == 1) {
                builder.setContentTitle(FileUtils.parseFileName(downloadItem.getPath()));
                long progress = getProgress(downloadItem);
                long totalSize = getTotalSize(downloadItem);
                if (totalSize > 0) {
                    // Multiplies before dividing so long arithmetic keeps precision: 30,000,000 of
                    // 120,000,000 bytes gives 25.
                    int percent = (int) ((100 * progress) / totalSize);
                    builder.setContentText(percent + "%");
                    builder.setProgress(100, percent, false);
                } else {
                    builder.setContentText(context.getString(R.string.download_pending_notification_label));
                    builder.setProgress(0, 0, true);
                }
            } else {
                builder.setContentTitle(context.getString(R.string.downloading_multiple_files, String.valueOf(count)));
                builder.setContentText("");
                builder.setProgress(0, 0, true);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (Build.VERSION.SDK_INT >= 26) {
                if (notificationManager.getNotificationChannel("wvc_download_notification") == null) {
                    NotificationChannel notificationChannel = new NotificationChannel("wvc_download_notification", context.getString(R.string.download_notification), 2);
                    notificationChannel.enableLights(false);
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                builder.setChannelId("wvc_download_notification");
            }
            // A NullPointerException from build is logged instead of thrown, so the library
            // callback that triggered this update is not aborted.
            try {
                this.notification = builder.build();
            } catch (NullPointerException e) {
                AppSupport.logException(e);
                Log.w(TAG, e);
            }
            Notification notification = this.notification;
            if (notification != null) {
                notificationManager.notify(23426, notification);
                PowerManager.WakeLock wakeLock = this.wakeLock;
                // Checking the wake lock avoids calling startForeground and re-acquiring locks on
                // every progress event while a download is already running.
                if (!updateOnly && (wakeLock == null || !wakeLock.isHeld())) {
                    FileDownloader.getImpl().startForeground(23426, this.notification);
                    acquireLocks();
                }
            }
        } else {
            // stopIfIdle rescans the database; the two methods call each other only in opposite
            // cases, one finding no DOWNLOADING row and the other finding one.
            stopIfIdle();
        }
    }

    /**
     * Writes only when the status actually changes, saving a database update when the stored value
     * already matches.
     */
    private static void setItemStatus(DownloadItem downloadItem, DownloadStatus downloadStatus) {
        if (downloadItem.getStatus() != downloadStatus) {
            CastDatabase.updateDownloadStatus(downloadItem, downloadStatus);
        }
    }

    private void releaseLocks() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        WifiManager.WifiLock wifiLock = this.wifiLock;
        if (wifiLock != null && wifiLock.isHeld()) {
            this.wifiLock.release();
        }
    }

    /**
     * Sets the library's global monitor: when a task's request starts, the row becomes
     * DOWNLOADING, onStarted fires, and a per-task listener is set that turns each library
     * callback into database, listener and notification updates.
     */
    private void registerGlobalListener() {
        FileDownloadMonitor.setGlobalMonitor(new FileDownloadMonitor.IMonitor() {
            @Override
            public void onRequestStart(BaseDownloadTask downloadTask) {
                String tag = DownloadManager2.TAG;
                DownloadItem item = DownloadManager2.this.findItem(downloadTask);
                if (item != null) {
                    DownloadManager2.setItemStatus(item, DownloadStatus.DOWNLOADING);
                    for (DownloadListener2 listener : DownloadManager2.this.listeners) {
                        listener.onStarted(item);
                    }
                }
                // setListener replaces any listener the task already had, so for each task
                // reaching onRequestStart these are the callbacks that run.
                downloadTask.setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFar, long total) {
                        AppSupport.logMessage("paused " + soFar + ":" + total);
                        String tag = DownloadManager2.TAG;
                        String message = "paused " + soFar + ":" + total;
                        DownloadItem item = DownloadManager2.this.findItem(task);
                        if (item != null) {
                            // Written directly, not through setItemStatus, so the row is updated
                            // even when it already reads PAUSED.
                            CastDatabase.updateDownloadStatus(item, DownloadStatus.PAUSED);
                            for (DownloadListener2 listener : DownloadManager2.this.listeners) {
                                listener.onPaused(item, soFar, total);
                            }
                        }
                        DownloadManager2.this.stopIfIdle();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable error) {
                        // IOExceptions are only counted as an event; any other throwable is also
                        // logged as an exception with the cause attached.
                        if (!(error instanceof IOException)) {
                            AppSupport.logException(new Exception("Error downloading ", error));
                        }
                        AppSupport.logEvent("Download", "Error", null);
                        String tag = DownloadManager2.TAG;
                        DownloadItem item = DownloadManager2.this.findItem(task);
                        if (item != null) {
                            // The stored error text is the throwable's message, or null when no
                            // throwable was passed.
                            CastDatabase.updateDownloadError(item, DownloadStatus.FAILED, error != null ? error.getMessage() : null);
                            for (DownloadListener2 listener : DownloadManager2.this.listeners) {
                                listener.onFailed(item, error);
                            }
                        }
                        DownloadManager2.this.stopIfIdle();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFar, int total) {
                        String tag = DownloadManager2.TAG;
                        String message = "paused " + soFar + ":" + total;
                        DownloadItem item = DownloadManager2.this.findItem(task);
                        for (DownloadListener2 listener : DownloadManager2.this.listeners) {
                            listener.onPaused(item, soFar, total);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        AppSupport.logEvent("Download", "Completed", null);
                        String tag = DownloadManager2.TAG;
                        DownloadItem item = DownloadManager2.this.findItem(task);
                        if (item != null) {
                            CastDatabase.updateDownloadStatus(item, DownloadStatus.COMPLETE);
                            for (DownloadListener2 listener : DownloadManager2.this.listeners) {
                                listener.onCompleted(item);
                            }
                        }
                        DownloadManager2.this.stopIfIdle();
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFar, int total) {
                        String tag = DownloadManager2.TAG;
                        String message = "pending " + soFar + ":" + total;
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, long soFar, long total) {
                        String tag = DownloadManager2.TAG;
                        String message = "pending " + soFar + ":" + total;
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFar, long total) {
                        reportProgress(task, soFar, total);
                    }

                    // Listeners get progress at most once a second and on completion
                    private void reportProgress(BaseDownloadTask task, long soFar, long total) {
                        // Passes at most once a second across all tasks, plus whenever soFar
                        // equals total: with the last report at 10,000 ms, one at 10,600 is
                        // dropped and one at 11,100 goes out.
                        if (System.currentTimeMillis() - DownloadManager2.this.lastProgressTime > 1000 || soFar == total) {
                            DownloadManager2.this.lastProgressTime = System.currentTimeMillis();
                            String tag = DownloadManager2.TAG;
                            String message = "progress " + soFar + ":" + total;
                            DownloadItem item = DownloadManager2.this.findItem(task);
                            for (DownloadListener2 listener : DownloadManager2.this.listeners) {
                                listener.onProgress(item, soFar, total);
                            }
                        }
                        // Runs on every progress event, throttled or not, so the notification's
                        // percentage follows the download.
                        DownloadManager2.this.updateNotification(false);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFar, int total) {
                        reportProgress(task, soFar, total);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        AppSupport.logMessage("warn");
                        String tag = DownloadManager2.TAG;
                    }
                });
            }

            @Override
            public void onTaskOver(BaseDownloadTask downloadTask) {
                String tag = DownloadManager2.TAG;
                DownloadManager2.this.stopIfIdle();
            }

            @Override
            public void onTaskStarted(BaseDownloadTask downloadTask) {
                DownloadManager2.this.updateNotification(false);
                String tag = DownloadManager2.TAG;
            }

            @Override
            public void onTaskBegin(BaseDownloadTask downloadTask) {
                String tag = DownloadManager2.TAG;
            }

            @Override
            public void onRequestStart(int count, boolean serial, com.liulishuo.filedownloader.FileDownloadListener listener) {
            }
        });
    }

    /**
     * Fetches the services and creates each lock once, then acquires any lock not held; each
     * acquire has its own try block, so a refused wake lock does not stop the Wi-Fi lock.
     */
    private void acquireLocks() {
        int i = 1;
        if (this.powerManager == null) {
            this.powerManager = (PowerManager) context.getSystemService("power");
        }
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        }
        if (this.wakeLock == null) {
            this.wakeLock = this.powerManager.newWakeLock(i, WakeLockTags.wakeLockTag);
        }
        if (this.wifiLock == null) {
            this.wifiLock = this.wifiManager.createWifiLock(3, "IBWIFILock");
        }
        try {
            if (!this.wakeLock.isHeld()) {
                this.wakeLock.acquire();
            }
        } catch (Throwable e) {
            Log.w(TAG, "User not allowed to get wake lock", e);
            AppSupport.logException(e);
        }
        try {
            if (this.wifiLock.isHeld()) {
                return;
            }
            this.wifiLock.acquire();
        } catch (Throwable e) {
            Log.w(TAG, "User not allowed to get wake lock", e);
            AppSupport.logException(e);
        }
    }

    // Keeps the notification while something downloads, otherwise removes it and frees the locks
    private void stopIfIdle() {
        boolean downloading;
        // Stops at the first DOWNLOADING row; an empty list counts as idle.
        Iterator<DownloadItem> it = CastDatabase.getDownloadsRemovingMissing().iterator();
        while (true) {
            if (!it.hasNext()) {
                downloading = false;
                break;
            } else if (it.next().getStatus() == DownloadStatus.DOWNLOADING) {
                downloading = true;
                break;
            }
        }
        if (downloading) {
            updateNotification(true);
            return;
        }
        // Cancels only a notification this instance built; stopForeground and releaseLocks run on
        // every idle call, even if foreground mode was never entered.
        if (this.notification != null) {
            ((NotificationManager) context.getSystemService("notification")).cancel(23426);
            this.notification = null;
        }
        FileDownloader.getImpl().stopForeground(true);
        releaseLocks();
    }

    /**
     * Asks the library for the status byte by id and path; the id is the long database id cast to
     * int, matching the id generator.
     */
    private byte getStatusCode(DownloadItem downloadItem) {
        int id = (int) downloadItem.getId();
        String message = "Get status download id for " + downloadItem.getPath() + ":" + id;
        return FileDownloader.getImpl().getStatus(id, downloadItem.getPath());
    }

    public void pauseAll() {
        FileDownloader.getImpl().pauseAll();
    }

    public void resumeDownload(DownloadItem downloadItem) {
        FileDownloader.getImpl().clear((int) downloadItem.getId(), downloadItem.getPath());
    }

    public void addListener(DownloadListener2 downloadListener2) {
        this.listeners.add(downloadListener2);
    }

    public boolean hasDownloadTask(String url, String path) {
        // Looks the task up by the id the library derives from the URL and path, and counts any
        // status other than 0 as an existing task.
        return FileDownloader.getImpl().getStatus(FileDownloadUtils.generateId(url, path), path) != 0;
    }

    public long getProgress(DownloadItem downloadItem) {
        String message = "Get progress download id for " + downloadItem.getPath() + ":" + downloadItem.getId();
        return FileDownloader.getImpl().getSoFar((int) downloadItem.getId());
    }

    public void removeListener(DownloadListener2 downloadListener2) {
        this.listeners.remove(downloadListener2);
    }

    public long getTotalSize(DownloadItem downloadItem) {
        return FileDownloader.getImpl().getTotal((int) downloadItem.getId());
    }

    public boolean isComplete(DownloadItem downloadItem) {
        // True only for status -3, the code the startup scan maps to COMPLETE.
        if (getStatusCode(downloadItem) == -3) {
            return true;
        }
        return false;
    }

    public boolean isPaused(DownloadItem downloadItem) {
        // True only for status -2, which the startup scan maps to PAUSED.
        if (getStatusCode(downloadItem) == -2) {
            return true;
        }
        return false;
    }

    public void cancelDownload(DownloadItem downloadItem) {
        // Pauses the library task whose id is the item's database id.
        FileDownloader.getImpl().pause((int) downloadItem.getId());
    }

    /**
     * Creates and starts one library task: the URL is chosen first, then per-task settings, then
     * headers; the id generator gives the task the item's database id when a row has this path.
     */
    public void startDownload(DownloadItem downloadItem) {
        String title = downloadItem.getUrl();
        boolean isLocalServerUrl = title.startsWith(HlsServlet.getServerPlusPrefix());
        boolean addBrowserHeaders;
        // Local server URLs are fetched as they are; others either get the browser's headers or go through the proxy
        if (!isLocalServerUrl && !title.startsWith(StreamServer.getServerUrl()) && !title.startsWith(StreamServer.getLocalUrl())) {
            // The resolved media URL decides: an m3u8 playlist is fetched directly with browser
            // headers, anything else is rewritten to a local proxy URL.
            if (DownloadHelper.isM3u8Url(CastItAllApplication.resolveMediaUrl(downloadItem.getUrl()))) {
                addBrowserHeaders = true;
            } else {
                title = CastProxyConfig.makeLocalProxyUrl(title, false, null);
                // the proxy lives in the local server, which nothing else may have started yet
                CastItAllApplication.startServer();
                addBrowserHeaders = false;
            }
        } else {
            addBrowserHeaders = false;
        }
        BaseDownloadTask task = FileDownloader.getImpl().create(title);
        task.setTag(Long.valueOf(downloadItem.getId()));
        // false marks the path as a file, not a directory, so the download lands at exactly this
        // path.
        task.setPath(downloadItem.getPath(), false);
        task.setWifiRequired(AppSettings.getDownloadWifi());
        task.setAutoRetryTimes(10);
        // The user agent and referrer go to the application whenever present, in every routing
        // case, not only when they are also sent as headers below.
        if (!TextUtils.isEmpty(downloadItem.getUserAgent())) {
            CastItAllApplication.setUserAgent(downloadItem.getUserAgent());
        }
        if (!TextUtils.isEmpty(downloadItem.getReferrer())) {
            CastItAllApplication.setReferrer(downloadItem.getReferrer());
        }
        if (addBrowserHeaders) {
            if (!TextUtils.isEmpty(downloadItem.getUserAgent())) {
                task.addHeader("User-Agent", downloadItem.getUserAgent());
            }
            if (!TextUtils.isEmpty(downloadItem.getReferrer())) {
                task.addHeader("Referer", downloadItem.getReferrer());
            }
            String cookie = CookieManager.getInstance().getCookie(downloadItem.getUrl());
            if (!TextUtils.isEmpty(cookie)) {
                // A cookie value that addHeader rejects is logged and skipped, and the task still
                // starts without it.
                try {
                    task.addHeader("Cookie", cookie);
                } catch (IllegalArgumentException e) {
                    AppSupport.logException(e);
                    Log.w(TAG, e);
                }
            }
        }
        // Requests to the local HLS servlet carry a fixed User-Agent; stream server URLs get no
        // extra header.
        if (isLocalServerUrl) {
            task.addHeader("User-Agent", "wvc_download_UA");
        }
        task.start();
        String message = "Download id for " + downloadItem.getUrl() + ":" + task.getId();
    }

    /**
     * Fed by the per-task listener; onPaused and onProgress receive byte counts, widened from int
     * where the library reports int.
     */
    public interface DownloadListener2 {
        void onCompleted(DownloadItem downloadItem);

        void onFailed(DownloadItem downloadItem, Throwable error);

        void onPaused(DownloadItem downloadItem, long soFar, long total);

        void onProgress(DownloadItem downloadItem, long soFar, long total);

        void onStarted(DownloadItem downloadItem);
    }
}
