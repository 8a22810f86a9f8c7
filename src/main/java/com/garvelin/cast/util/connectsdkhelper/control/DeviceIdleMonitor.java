/*
 * Static monitor that records whether the device entered doze (idle) mode during casting.
 * setIdleMonitoring registers, once each, a receiver for idle-mode changes and a wifi state
 * listener with HttpClientUtils; both events end in checkIdleState, which logs the state and, when
 * the affectedByDoze flag is set, saves a preference. stopIdleMonitoring unregisters both and runs
 * one last check; all state is in static fields, so there is one monitor per process.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

public class DeviceIdleMonitor {
    private static final String logTag = "v";
    /**
     * A null receiver or listener means it is not registered; stopIdleMonitoring resets both to
     * null so a later setIdleMonitoring registers again.
     */
    private static IdleBroadcastReceiver idleReceiver;
    private static WifiStateListener wifiListener;
    private static boolean affectedByDoze = false;


    /**
     * Reports doze only when the device is idle and the app is not exempt from battery
     * optimizations; every other case logs a single no-idle event.
     */
    protected static void checkIdleState(String message) {
        Context appContext = getAppContext();
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        AppSupport.logMessage(message);
        boolean isDeviceIdle = pm.isDeviceIdleMode();
        boolean isIgnoringOptimizations = PermissionUtils.isIgnoringBatteryOptimizations(appContext);
        if (isDeviceIdle && !isIgnoringOptimizations) {
            // Casting null to PlaybackControl selects the getInstance overload that takes that
            // type.
            Enum<?> lastPlayStatus = PlaybackController.getInstance((PlaybackControl) null).getLastPlayStatus();
            AppSupport.logMessage("Last state " + lastPlayStatus);
            AppSupport.logMessage("Could be affected by doze:" + affectedByDoze);
            // The exception is built only to be logged, never thrown.
            Exception exception = new Exception("Went into doze mode while casting " + isDeviceIdle);
            AppSupport.logException(exception);
            if (affectedByDoze) {
                AppPreferences.putBoolean(appContext, "pref_doze_while_playing", true);
                AppSupport.logEvent("idle_mode_ev", "notification_set", null);
            } else {
                String status = lastPlayStatus == null ? "null status" : lastPlayStatus.toString();
                // With a ready host and no status the label is "np-true-null status".
                AppSupport.logEvent("idle_mode_ev", "notification_not_set", "np-" + getCastUiHost().isReady() + "-" + status);
            }
        } else {
            // For example, not idle and exempt gives "ni-false-true".
            AppSupport.logEvent("idle_mode_ev", "no_idle_or_ignore", "ni-" + isDeviceIdle + "-" + isIgnoringOptimizations);
        }
    }

    /**
     * The flag is updated on every call, even when both are already registered; a Throwable can
     * leave the receiver registered without the wifi listener.
     */
    protected static void setIdleMonitoring(boolean affectedByDoze) {
        DeviceIdleMonitor.affectedByDoze = affectedByDoze;
        try {
            if (idleReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                idleReceiver = new IdleBroadcastReceiver();
                getAppContext().registerReceiver(idleReceiver, filter);
            }
            if (wifiListener == null) {
                wifiListener = new WifiStateListener();
                HttpClientUtils.addListener(wifiListener);
            }
        } catch (Throwable t) {
            AppSupport.logException(t);
            Log.w(logTag, t);
        }
    }

    private static class IdleBroadcastReceiver extends BroadcastReceiver {
        IdleBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Idle mode is read again from PowerManager rather than from the intent.
            PowerManager pm = (PowerManager) getAppContext().getSystemService(Context.POWER_SERVICE);
            boolean isDeviceIdle = pm.isDeviceIdleMode();
            checkIdleState("Idle broadcast " + isDeviceIdle + " with intent " + intent);
        }

    }

    private static Context getAppContext() {
        return AppSupport.getHost().getApplication();
    }

    private static PlaybackControl getCastUiHost() {
        return (PlaybackControl) AppSupport.getHost();
    }

    public static void stopIdleMonitoring() {
        if (idleReceiver != null) {
            getAppContext().unregisterReceiver(idleReceiver);
            idleReceiver = null;
            // The final check runs only if the receiver had been registered and the platform is
            // API 23 or later.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkIdleState("Checking idle on video ended");
            }
        }
        if (wifiListener != null) {
            HttpClientUtils.removeListener(wifiListener);
            wifiListener = null;
        }
    }

    private static class WifiStateListener implements HttpClientUtils.IntentListener {

        WifiStateListener() {
        }

        @Override
        public void onIntentReceived(Intent intent) {
            final String action = intent.getAction();
            // Only network state changes are handled, and among their states only DISCONNECTED
            // triggers a check.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = netInfo.getState();
                switch (state) {
                    case DISCONNECTED:
                        Log.w(logTag, "Network disconnected");
                        checkIdleState("Idle broadcast because of wifi disconnect");
                        break;
                }
            }
        }
    }

}
