/*
 * Process-wide singleton over the Cast companion library's VideoCastManager. initialize builds the
 * CastConfiguration once, with auto-reconnect only if enableReconnectOnStart ran earlier, and
 * every later call returns the same instance. The accessors expose the library's protected media
 * router and router callback so the discovery provider can scan routes and re-register the
 * callback itself.
 */
package com.garvelin.cast.util.connectsdkhelper.castcompanion;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.CastMediaRouterCallback;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

import java.util.List;

import androidx.mediarouter.media.MediaRouter;

public class AppCastManager extends VideoCastManager {

    /**
     * Read only inside initialize while no instance exists yet, so setting it after the first
     * initialize has no effect.
     */
    private static boolean reconnectOnStart = false;

    private static AppCastManager instance;

    private static final String logTag = "t";

    protected AppCastManager(Context context, CastConfiguration c) {
        super(context, c);
    }

    /**
     * The arguments are used only on the first call; later calls ignore them and return the
     * existing instance. A missing or outdated Play Services only logs an error and does not stop
     * the instance from being created.
     */
    public static synchronized AppCastManager initialize(Context context, String applicationId, String namespace) {
        if (instance == null) {
            LogUtils.LOGD(logTag, "New instance of VideoCastManager is created");
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                LogUtils.LOGE(logTag, "Couldn't find the appropriate version of Google Play Services");
            }
            CastConfiguration.Builder builder = new CastConfiguration.Builder(applicationId);
            if (reconnectOnStart) {
                AppSupport.logMessage("Reconnect on start");
                builder.enableAutoReconnect();
            } else {
                AppSupport.logMessage("Not reconnect on start");
            }
            builder.enableWifiReconnection();
            builder.addNamespace(namespace);

            if (PermissionUtils.isDebug()) {
                builder.enableDebug();
            }


            CastConfiguration castConfiguration = builder.build();

            instance = new AppCastManager(context, castConfiguration);
        }
        return instance;
    }

    public static void enableReconnectOnStart() {
        reconnectOnStart = true;
    }

    /**
     * Returns null until initialize has run.
     */
    public static AppCastManager getInstance() {
        return instance;
    }

    CastDevice toCastDevice(MediaRouter.RouteInfo route) {
        return CastDevice.getFromBundle(route.getExtras());
    }

    /**
     * Re-registers the library's own selector and callback with the router; CCLDiscoveryProvider
     * calls this on the UI thread after a check that found no services.
     */
    protected void addMediaRouterCallback() {
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, 8);
    }

    public CastMediaRouterCallback getMediaRouterCallback() {
        return mMediaRouterCallback;
    }

    public MediaRouter getMediaRouter() {
        return mMediaRouter;
    }

    public List<MediaRouter.RouteInfo> getRoutes() {
        return mMediaRouter.getRoutes();
    }

    /**
     * A NullPointerException from the library's recovery handling is logged as a warning instead
     * of propagating to the caller.
     */
    @Override
    public void onConnectivityRecovered() {
        try {
            super.onConnectivityRecovered();
        } catch (NullPointerException npe) {
            Log.w(logTag, npe);
        }
    }
}
