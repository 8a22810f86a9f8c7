// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: the settings a service is created with (its UUID).
package com.connectsdk.service.config;

public class ServiceConfig {
    private final String serviceUUID;

    public ServiceConfig(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }
}
