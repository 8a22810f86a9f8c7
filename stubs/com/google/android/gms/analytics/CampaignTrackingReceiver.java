// Stand-in for Google Analytics' install-referrer receiver (play-services-analytics 16 and older are not
// served; 17 no longer has it): no campaign is tracked.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
