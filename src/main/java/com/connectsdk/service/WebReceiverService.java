/*
 * Declares the web receiver as a discoverable service type on top of AbstractReceiverService,
 * identified by ID.
 */
package com.connectsdk.service;

import com.connectsdk.R;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class WebReceiverService extends AbstractReceiverService {

    private static final String TAG = "WebReceiverService";

    public static final String ID = "WebReceiverService";

    public WebReceiverService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    /**
     * Uses ID for both filter arguments, so discovery matches the same value getID reports.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, ID);
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_leak_add_black_32dp;
    }

    @Override
    public String getID() {
        return ID;
    }
}
