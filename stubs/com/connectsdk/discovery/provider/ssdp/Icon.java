// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: an icon listed in a UPnP device description.
package com.connectsdk.discovery.provider.ssdp;

public class Icon {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
