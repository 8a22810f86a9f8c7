// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: the receiver service of the TV app, announced by
// TVAppRceiverDiscoveryProvider; it works like WebReceiverService under its own id.
package com.connectsdk.service;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class TVAppReceiverService extends AbstractReceiverService {
    public static final String ID = "TVAppReceiverService";

    public TVAppReceiverService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, ID);
    }

    @Override
    public String getID() {
        return ID;
    }
}
