// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a named action of a UPnP service.
package com.connectsdk.discovery.provider.ssdp;

public class Action {
    public final String name;

    public Action(String name) {
        this.name = name;
    }
}
