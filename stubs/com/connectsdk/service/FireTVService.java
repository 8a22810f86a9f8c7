// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a Fire TV player. The project only registers it as the
// service of the Fire TV device kind (DeviceItem.FireTV) and finds it by its ID "FireTV"; the provider here finds none.
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class FireTVService extends DeviceService {
    public static final String ID = "FireTV";

    public FireTVService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }
}
