// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a subscription (or pending request) of listeners to one target of a service.
package com.connectsdk.service.command;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class URLServiceSubscription<T> implements ServiceSubscription<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final String target;

    public URLServiceSubscription(DeviceService service, String target, JSONObject payload, ResponseListener<Object> listener) {
        this.target = target;
    }

    @Override
    public T addListener(T listener) {
        listeners.add(listener);
        return listener;
    }

    @Override
    public List<T> getListeners() {
        return listeners;
    }

    public String getTarget() {
        return target;
    }
}
