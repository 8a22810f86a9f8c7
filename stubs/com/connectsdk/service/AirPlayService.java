// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: an AirPlay receiver. The project only tells it apart (instanceof)
// from other services; no provider here finds one (AirPlay is announced over mDNS).
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class AirPlayService extends DeviceService {
    public static final String ID = "AirPlay";

    public AirPlayService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }
}
