// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a UPnP service of a device, with the actions read from its description.
package com.connectsdk.discovery.provider.ssdp;

import java.util.List;

public class Service {
    public List<Action> actionList;
}
