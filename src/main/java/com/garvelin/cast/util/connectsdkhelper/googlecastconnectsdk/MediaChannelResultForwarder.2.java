/*
 * Bridges a Cast media-channel result callback to a Connect SDK ResponseListener by storing both
 * at construction and leaving all result handling to the service.
 */
package com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;

class MediaChannelResultRelay2 implements
		ResultCallback<RemoteMediaClient.MediaChannelResult> {
	final GoogleCastService castService;
	final ResponseListener listener;

	MediaChannelResultRelay2(GoogleCastService googleCastService,
			ResponseListener responseListener) {
		castService = googleCastService;
		listener = responseListener;
	}

	@Override
	public void onResult(RemoteMediaClient.MediaChannelResult result) {
		// The status is not read here; handleMediaResult decides whether the listener sees success
		// or an error.
		castService.handleMediaResult(result, listener);
	}
}
