/*
 * Runs an Android service that cannot be bound and keeps the cast notification in the foreground.
 * While the service runs, CastNotificationManager is marked as service-blocked, and that mark is
 * cleared when the service is destroyed.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.TimeFormatUtils;

public class MediaNotificationService extends Service {
    private static final String TAG = MediaNotificationService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service is used only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        AppSupport.logMessage("oncreate service");
    }

    @Override
    public void onDestroy() {
        CastNotificationManager.setServiceBlocked(false);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CastNotificationManager.setServiceBlocked(true);
        AppSupport.logMessage("onStartCommand media service " + TimeFormatUtils.currentIsoTimestamp());
        CastNotificationManager.startForegroundNotification(this);
        AppSupport.logMessage("onStartCommand started foreground " + TimeFormatUtils.currentIsoTimestamp());
        // START_STICKY asks the system to recreate the service after killing it, which runs this
        // method again and re-posts the foreground notification.
        return START_STICKY;
    }



    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
