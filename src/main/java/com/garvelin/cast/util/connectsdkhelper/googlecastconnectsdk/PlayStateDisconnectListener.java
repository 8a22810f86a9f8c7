/*
 * Acts as a liveness probe for a Cast service whose discovery entry was removed. A play-state
 * reply keeps the connection and is only logged. An error either schedules another
 * GoogleCastService.checkConnection one second later on the main handler with the count raised by
 * one, or, once retryCount exceeds 5, disconnects the device through
 * disconnectBecauseServiceWasRemovedWithoutCheck.
 */
package com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk;

import android.os.Handler;
import android.util.Log;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;

class PlayStateDisconnectListener implements MediaControl.PlayStateListener {
	PlayStateDisconnectListener(GoogleCastService googleCastService, int retryCount,
								ServiceDescription description, ConnectableDevice device) {
		this.service = googleCastService;
		this.retryCount = retryCount;
		this.description = description;
		this.device = device;
	}
	final GoogleCastService service;
	final int retryCount;
	final ServiceDescription description;
	final ConnectableDevice device;

	@Override
	public void onSuccess(final MediaControl.PlayStateStatus playStateStatus) {
		AppSupport.logMessage("Got state on service removed, ignoring disconnect "
				+ playStateStatus);
		Log.w(GoogleCastService.TAG, "Got state, not removing.");
	}

	@Override
	public void onError(final ServiceCommandError error) {
		// With retryCount 5, an error retries with 6; with 6, the next error disconnects at once.
		if (retryCount > 5) {
			Log.w(GoogleCastService.TAG,
					"Disconnecting ", error);
			AppSupport.logMessage("Got state an error, disconnecting" + error);
			service.disconnectBecauseServiceWasRemovedWithoutCheck(description, device);
		} else {
			Handler mainHandler = UiUtils.getMainHandler();
			mainHandler.postDelayed(
					() -> {
						Log.w(GoogleCastService.TAG,
								"Retrying because of error ", error);
						// The same description and device are re-checked, with the retry count
						// raised by one.
						service.checkConnection(description, device, retryCount + 1);
					}, 1000);
		}
	}
}
