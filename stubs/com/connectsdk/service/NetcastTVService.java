// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: an older LG Netcast TV (found by its UDAP search target). The project only tells it apart (instanceof)
// from other services; it is found by the SSDP search target below when registered.
package com.connectsdk.service;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class NetcastTVService extends DeviceService {
    public static final String ID = "Netcast TV";

    public NetcastTVService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "udap:rootservice");
    }
}
