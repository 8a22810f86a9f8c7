/*
 * Wraps a ConnectSDK ResponseListener and forwards results through Util.postSuccess and
 * Util.postError; the success value is dropped and null delivered in its place.
 */
package com.garvelin.cast.util.connectsdkhelper.castcompanion;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

class PostingResponseListener implements ResponseListener<Object> {
    final ResponseListener listener;

    PostingResponseListener(CCLService service, ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object object) {
        Util.postSuccess(this.listener, null);
    }

    @Override
    public void onError(ServiceCommandError error) {
        Util.postError(this.listener, error);
    }
}
