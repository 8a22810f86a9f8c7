/*
 * Hands an incoming broadcast to CampaignTrackingReceiver, then re-sends its Play Store referrer
 * inside the app as a local broadcast carrying the deep-link action from resources.
 */
package com.gardelia.video.castitall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.garvelin.android.utils.AppSupport;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class InstallReceiver extends BroadcastReceiver {
    private static final String logTag = InstallReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new CampaignTrackingReceiver().onReceive(context, intent);

            // Forward the Play Store referrer as a local deep link broadcast.
            Intent service = new Intent(context.getString(R.string.action_deep_link));
            service = AppInviteReferral.addPlayStoreReferrerToIntent(intent, service);
            // LocalBroadcastManager delivers the intent only to receivers registered within this
            // app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(service);
        } catch (Throwable e) {
            Log.w(logTag, "Error tracking campaign", e);
            AppSupport.logException(e);
        }
	}

}
