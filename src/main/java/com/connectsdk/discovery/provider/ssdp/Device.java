/*
 * Holds the description of one SSDP-discovered device. It derives the host, port, service URI and
 * base URL from the description location when built, and resolves relative icon URLs against that
 * location. The remaining public fields are left for other code to set.
 */
package com.connectsdk.discovery.provider.ssdp;

import com.garvelin.android.utils.HttpClientUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Device {
    private List<Icon> iconList = new ArrayList<>();

    public final URL location;

    public String baseURL;
    public String deviceType;
    public String friendlyName;
    public String manufacturer;
    public String modelName;
    public String modelDescription;

    public String modelNumber;
    public String UDN;
    public String UUID;
    public String productCap;
    public String serviceURI;
    public String ipAddress;

    public String locationXML;
    public String applicationURL;

    public Map<String, List<String>> headers;

    public int port;

    public Device(URL location) {
        this.location = location;
        serviceURI = String.format("%s://%s", location.getProtocol(), location.getHost());
        ipAddress = location.getHost();

        UUID = null;
        int aPort = location.getPort();
        if (aPort <= 0) {
            aPort = location.getDefaultPort();
        }
        // If the scheme has no default port, -1 is kept; an explicit port 0 also lands here.
        // Either way the base URL leaves the port out.
        if (aPort == -1 || aPort == 0) {
            baseURL = String.format("%s://%s", location.getProtocol(), location.getHost());
        } else {
            baseURL = String.format("%s://%s:%d", location.getProtocol(), location.getHost(), aPort);
        }
        port = aPort;
    }

    public void addToIconList(Icon icon) {
        if (!icon.getUrl().startsWith("http://") && !icon.getUrl().startsWith("https://")) {
            icon.setUrl(HttpClientUtils.resolveUrl(location.toString(), icon.getUrl()));
        }
        iconList.add(icon);
    }

    /**
     * Returns the internal list itself, so any change the caller makes alters this device's icons.
     */
    public List<Icon> getIconList() {
        return iconList;
    }

    public String getProductCap() {
        return productCap;
    }

    @Override
    public String toString() {
        return friendlyName;
    }
}
