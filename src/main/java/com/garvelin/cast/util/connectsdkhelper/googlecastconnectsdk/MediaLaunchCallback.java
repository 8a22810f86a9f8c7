/*
 * Reports the outcome of a Cast media load to the service's launchListener. A successful status
 * produces a media launch object bound to a new session, while a failure is logged and forwarded
 * as a ServiceCommandError.
 */
package com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class MediaLaunchCallback implements
		ResultCallback<RemoteMediaClient.MediaChannelResult> {
	final GoogleCastService castService;

	MediaLaunchCallback(GoogleCastService googleCastService) {
		castService = googleCastService;
	}

	@Override
	public void onResult(RemoteMediaClient.MediaChannelResult result) {
		Status status = result.getStatus();
		if (status.isSuccess()) {
			// The session is keyed by the receiver app id held in CastOptionsProvider, typed Media
			// and bound to this service before it is reported.
			LaunchSession launchSession = LaunchSession
					.launchSessionForAppId(CastOptionsProvider.receiverAppId);
			launchSession.setSessionType(LaunchSession.LaunchSessionType.Media);
			launchSession.setService(castService);

			// launchListener is read from the service when the result arrives, not when this
			// callback is created.
			castService.launchListener.onSuccess(new MediaPlayer.MediaLaunchObject(
					launchSession, castService));
		} else {
			Log.w(GoogleCastService.TAG, "Error casting media " + status);
			// The Cast status code and message become the error's code and message.
			Util.postError(castService.launchListener,
					new ServiceCommandError(status.getStatusCode(), status
							.getStatusMessage()));
		}
	}
}
