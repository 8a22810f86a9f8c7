package com.gardelia.video.castitall.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Robolectric's ContextImpl with Android's part for the app's own services (robolectric.properties
 * names this shadow; Robolectric only records them): a service of the app's manifest that is
 * started or bound is created once, later on the main looper, then started (onStartCommand) or
 * bound (onBind, and the connection's onServiceConnected); stopService destroys it. Robolectric's
 * records stay, and another app's service (the Play Store's billing) is left to Robolectric. The
 * JVM holds one process: a service that the manifest puts in a process of its own (FileDownloader's
 * ":filedownloader") is created at the start, before the app's code runs, so that the process-wide
 * state that its library sets comes before the app's, as if each had its own process.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {
    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private static Application app; // whose services run: a test's new application has none yet
    private static int startId;

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        later(intent, s -> s.onStartCommand(intent, 0, ++startId));
        return super.startService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName own = own(intent);
        if (own == null) return super.bindService(intent, connection, flags);
        later(intent, s -> connection.onServiceConnected(own, s.onBind(intent)));
        return true;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        ComponentName own = own(intent);
        if (own != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                ServiceController<? extends Service> c = running.remove(own);
                if (c != null) c.destroy();
            });
        }
        return super.stopService(intent);
    }

    /** The app's service that the intent names, or null. */
    private static ComponentName own(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null || info.serviceInfo == null || !RuntimeEnvironment.getApplication().getPackageName().equals(info.serviceInfo.packageName)
                ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** Later on the main looper: the service that the intent names, created when it doesn't run, does the step. */
    private static void later(Intent intent, Consumer<Service> step) {
        ComponentName own = own(intent);
        if (own != null) new Handler(Looper.getMainLooper()).post(() -> step.accept(service(own, intent)));
    }

    /** Creates the app's services that run in a process of their own (see above). */
    public static void startProcesses() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services;
        try {
            services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ServiceInfo s : services) {
            if (s.processName != null && !s.processName.equals(app.getApplicationInfo().processName)) {
                ComponentName name = new ComponentName(s.packageName, s.name);
                service(name, new Intent().setComponent(name));
            }
        }
    }

    /** The running service, created when it doesn't run. */
    @SuppressWarnings("unchecked")
    private static Service service(ComponentName name, Intent intent) {
        if (app != RuntimeEnvironment.getApplication()) {
            running.clear();
            app = RuntimeEnvironment.getApplication();
        }
        ServiceController<? extends Service> c = running.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(name, c);
        }
        return c.get();
    }
}
