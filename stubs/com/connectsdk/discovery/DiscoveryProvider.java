// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a way of finding services on the network (SSDP, cast, local receivers).
package com.connectsdk.discovery;

import java.util.List;

public interface DiscoveryProvider {
    void start();

    void stop();

    void restart();

    void reset();

    void rescan();

    void addListener(DiscoveryProviderListener listener);

    void removeListener(DiscoveryProviderListener listener);

    void setFilters(List<DiscoveryFilter> filters);

    boolean addDeviceFilter(DiscoveryFilter filter);

    void removeDeviceFilter(DiscoveryFilter filter);

    void forceRescanIfNotActivelyScanning();

    boolean isEmpty();

    boolean isWifiRequired();

    void incrementUICounter();

    void decrementUICounter();
}
