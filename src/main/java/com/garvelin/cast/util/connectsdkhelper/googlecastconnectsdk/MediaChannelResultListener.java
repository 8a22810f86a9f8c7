/*
 * Passes each Cast media-channel result to GoogleCastService together with the ResponseListener
 * captured when the callback was built, so the service alone turns the result into a listener
 * reply.
 */
package com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;

class MediaChannelResultListener implements
		ResultCallback<RemoteMediaClient.MediaChannelResult> {
	final GoogleCastService castService;
	final ResponseListener listener;

	MediaChannelResultListener(GoogleCastService googleCastService,
			ResponseListener responseListener) {
		castService = googleCastService;
		listener = responseListener;
	}

	@Override
	public void onResult(RemoteMediaClient.MediaChannelResult result) {
		// No checks are made here, so a null listener reaches handleMediaResult as is.
		castService.handleMediaResult(result, listener);
	}
}
