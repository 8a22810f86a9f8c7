/*
 * Receives the result of the Play in-app update check. It stores that result on the application
 * only when an update is available or already in progress and the offered version code is more
 * than 50 above the installed one. Failures are logged rather than thrown.
 */
package com.gardelia.video.castitall;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

class UpdateCheckListener implements OnCompleteListener<AppUpdateInfo> {
    final CastItAllApplication app;

    UpdateCheckListener(CastItAllApplication app) {
        this.app = app;
    }

    @Override
    public void onComplete(Task<AppUpdateInfo> task) {
        // The outer catch covers getResult throwing for a failed task, as well as any other
        // runtime error while reading the result.
        try {
            AppUpdateInfo result = task.getResult();
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    final PackageInfo info = PermissionUtils.getPackageInfo(app);
                    // Only remember the update when it is more than 50 versions ahead
                    if (info.versionCode + 50 < result.availableVersionCode()) {
                        // Example: installed version 100 with 151 available gives 150 < 151, so it
                        // is stored; with 150 available it is not.
                        app.appUpdateInfo = result;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    AppSupport.logException(e);
                    Log.w(CastItAllApplication.logTag, e);
                }
            }
        } catch (RuntimeException e) {
            AppSupport.logException(e);
            Log.w(CastItAllApplication.logTag, e);
        }
    }
}
