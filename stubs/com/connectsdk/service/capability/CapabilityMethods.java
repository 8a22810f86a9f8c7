// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: base of the capability interfaces, with the priority a service gives one.
package com.connectsdk.service.capability;

public interface CapabilityMethods {
    enum CapabilityPriorityLevel {
        NOT_SUPPORTED, VERY_LOW, LOW, NORMAL, HIGH, VERY_HIGH
    }
}
