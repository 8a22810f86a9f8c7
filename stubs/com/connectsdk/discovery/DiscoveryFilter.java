// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a service id and the discovery filter (e.g. SSDP search target) it is found by.
package com.connectsdk.discovery;

public class DiscoveryFilter {
    private final String serviceId;
    private final String serviceFilter;

    public DiscoveryFilter(String serviceId, String serviceFilter) {
        this.serviceId = serviceId;
        this.serviceFilter = serviceFilter;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceFilter() {
        return serviceFilter;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DiscoveryFilter && String.valueOf(serviceId).equals(String.valueOf(((DiscoveryFilter) o).serviceId))
                && String.valueOf(serviceFilter).equals(String.valueOf(((DiscoveryFilter) o).serviceFilter));
    }

    @Override
    public int hashCode() {
        return String.valueOf(serviceId).hashCode() * 31 + String.valueOf(serviceFilter).hashCode();
    }
}
