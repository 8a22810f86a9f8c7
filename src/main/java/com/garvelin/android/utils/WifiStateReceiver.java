/*
 * Receiver registered by HttpClientUtils at class load for network-state and connectivity
 * broadcasts. On either action it first updates the cached wifi address from the WifiManager
 * passed at construction, so the refresh it then queues reconciles against the new value.
 */
package com.garvelin.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class WifiStateReceiver extends BroadcastReceiver {

        final WifiManager manager;

        WifiStateReceiver(WifiManager wm) {
            manager = wm;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                String message = "Network state changed " + intent;
                HttpClientUtils.updateWifiAddress(manager);
                HttpClientUtils.refreshIpAddress();
            } else if(intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                String message = "Network state changed " + intent;
                HttpClientUtils.updateWifiAddress(manager);
                HttpClientUtils.refreshIpAddress();
            }
            // Every received intent reaches the listeners, but the refresh has only been queued by
            // this point, so ipAddress may not yet reflect this change.
            for(HttpClientUtils.IntentListener l : HttpClientUtils.listeners) {
                l.onIntentReceived(intent);
            }
        }
    }
