// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a discovery provider that finds Fire TV players (the Fire TV device kind, DeviceItem.FireTV); this one finds none
// and sends nothing on the network.
package com.connectsdk.discovery.provider;

import android.content.Context;

public class FireTVDiscoveryProvider extends ZeroconfDiscoveryProvider {
    public FireTVDiscoveryProvider(Context context) {
        super(context);
    }
}
