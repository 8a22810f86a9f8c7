/*
 * Runnable that passes its stored Application to PermissionUtils.onApplicationCreated on whichever
 * thread runs it.
 */
package com.garvelin.android.utils;

import android.app.Application;

public final class AppInitTask implements Runnable {
    private final Application application;

    public AppInitTask(Application application) {
        this.application = application;
    }

    @Override
    public final void run() {
        PermissionUtils.onApplicationCreated(application);
    }
}
