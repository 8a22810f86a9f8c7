/*
 * Adapts a Cast media channel result callback to a Connect SDK ResponseListener. Each result is
 * handed, together with the listener captured at construction, to
 * GoogleCastService.handleMediaResult.
 */
package com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;

class MediaChannelResultForwarder implements ResultCallback<RemoteMediaClient.MediaChannelResult> {
	MediaChannelResultForwarder(GoogleCastService googleCastService, ResponseListener listener) {
		this.service = googleCastService;
		this.listener = listener;
	}
	final GoogleCastService service;
	final ResponseListener listener;

	@Override
	public void onResult(final RemoteMediaClient.MediaChannelResult mediaChannelResult) {
		service.handleMediaResult(mediaChannelResult, listener);
	}
}
