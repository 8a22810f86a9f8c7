// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a discovery provider that finds services announced over mDNS/Bonjour (AirPlay, the Apple TV device kind DeviceItem.AppleTV); this one finds none
// and sends nothing on the network.
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners and filters in lists but ignores the context, and start, stop, restart, rescan
 * and the UI counters do nothing, so unlike the SDK's provider, which queries mDNS, it never
 * reports any service.
 */
public class ZeroconfDiscoveryProvider implements DiscoveryProvider {
    private final List<DiscoveryProviderListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DiscoveryFilter> filters = new CopyOnWriteArrayList<>();

    public ZeroconfDiscoveryProvider(Context context) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void rescan() {
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setFilters(List<DiscoveryFilter> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
    }

    @Override
    public boolean addDeviceFilter(DiscoveryFilter filter) {
        return filters.add(filter);
    }

    @Override
    public void removeDeviceFilter(DiscoveryFilter filter) {
        filters.remove(filter);
    }

    @Override
    public void forceRescanIfNotActivelyScanning() {
    }

    @Override
    public boolean isEmpty() {
        return filters.isEmpty();
    }

    @Override
    public boolean isWifiRequired() {
        return true;
    }

    @Override
    public void incrementUICounter() {
    }

    @Override
    public void decrementUICounter() {
    }
}
