/*
 * Gives receiver providers a discovery lifecycle with no network scan. Each subclass's start
 * reports one fixed service, and restart, reset and rescan all end in start, so every such call
 * announces that service to the listeners again. The stop, filter and UI-counter hooks do nothing,
 * and addDeviceFilter always returns false.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.service.config.ServiceDescription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractReceiverDiscoveryProvider implements DiscoveryProvider {

    private static final String TAG = AbstractReceiverDiscoveryProvider.class.getSimpleName();
    private final Context context;

    /**
     * The copy-on-write list lets addService iterate over a snapshot, so a listener added or
     * removed during notification neither throws nor changes the current round.
     */
    private CopyOnWriteArrayList<DiscoveryProviderListener> serviceListeners = new CopyOnWriteArrayList<>();
    public AbstractReceiverDiscoveryProvider(Context context) {
        this.context = context;
    }

    @Override
    public void restart() {
        stop();
        start();
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {
        // There is no device list to clear, so reset only restarts, which reports the service
        // again through start.
        restart();
    }

    @Override
    public void rescan() {
        start();
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        serviceListeners.add(listener);
    }

    @Override
    public void setFilters(List<DiscoveryFilter> discoveryFilters) {
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        serviceListeners.remove(listener);
    }

    @Override
    public boolean addDeviceFilter(DiscoveryFilter filter) {
        return false;
    }

    @Override
    public void removeDeviceFilter(DiscoveryFilter filter) {

    }

    @Override
    public void forceRescanIfNotActivelyScanning() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isWifiRequired() {
        return false;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void incrementUICounter() {

    }

    @Override
    public void decrementUICounter() {

    }

    /**
     * Listeners receive the provider passed as me rather than this, so the subclass decides which
     * provider is named as the source of each service.
     */
    protected void addService(AbstractReceiverDiscoveryProvider me, ServiceDescription foundService) {
        for (DiscoveryProviderListener listener : serviceListeners) {
            listener.onServiceAdded(me, foundService);
        }
    }
}
