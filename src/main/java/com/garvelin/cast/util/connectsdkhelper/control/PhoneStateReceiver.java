/*
 * Pauses cast playback when a phone call rings or is answered. When the controller reports a
 * playing state and at least one of its pause settings is on, the call state in the broadcast
 * extras decides the action. RINGING pauses if pause-on-ringing is set, OFFHOOK pauses if
 * pause-on-offhook is set, and IDLE or missing extras do nothing. Pausing goes through the
 * controller's subtitle helper, and any Throwable is logged and reported rather than escaping the
 * receiver.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

public class PhoneStateReceiver extends BroadcastReceiver 
{
	private static final String tag = PhoneStateReceiver.class.getName(); 
	private PlaybackController controller = PlaybackController.getInstance((PlaybackControl) null);
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
        try {
        	// Extras are not read at all when nothing is playing or neither setting is enabled.
        	if (controller.isPlayingState() &&
        			(controller.shouldPauseOnOffHook() || controller.shouldPauseOnRinging())) {
        		Bundle bundle = intent.getExtras();
        		if (bundle != null) 
        		{
        			String state = bundle.getString(TelephonyManager.EXTRA_STATE);
        			if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(state)) //Phone is ringing
        			{
        				if (controller.shouldPauseOnRinging()) {
        					controller.getSubtitleHelper().pause();
        				}
        			}
        			else if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(state))
        			{
        				//Nothing to do here
        			}
        			//Seems we get this when there is a call and the person picks up
        			else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(state)) {
        				if (controller.shouldPauseOnOffHook()) {
        					controller.getSubtitleHelper().pause();
        				}
        			}
        		}
        	}
		} catch (Throwable e) {
			Log.w(tag, "Error reading phone state " + intent.getAction(), e);
			AppSupport.logException(e);
		}
        
	}
}
