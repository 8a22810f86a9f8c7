// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: finds UPnP/DIAL/ECP services by SSDP. While started it sends an
// M-SEARCH for each filter's search target every 10 s, reads the answers, fetches each new device's description and reports the service;
// a service not heard of for 60 s is reported removed. Roku addresses added by hand (RokuServiceBase.addIP) are asked directly, as if
// they had answered the search for "roku:ecp".
package com.connectsdk.discovery.provider;

import android.content.Context;
import android.util.Log;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.discovery.provider.ssdp.Device;
import com.connectsdk.discovery.provider.ssdp.Icon;
import com.connectsdk.service.RokuServiceBase;
import com.connectsdk.service.config.ServiceDescription;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class SSDPDiscoveryProvider implements DiscoveryProvider {
    private static final String TAG = "SSDPDiscoveryProvider";
    /** The SSDP multicast group and port; the system properties connectsdk.ssdp.address and connectsdk.ssdp.port point runs and tests at this machine. */
    private static final String SSDP_ADDRESS = System.getProperty("connectsdk.ssdp.address", "239.255.255.250");
    private static final int SSDP_PORT = Integer.getInteger("connectsdk.ssdp.port", 1900);
    private static final long SCAN_INTERVAL = 10000;
    private static final long REMOVE_AFTER = 60000;

    private final List<DiscoveryProviderListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DiscoveryFilter> filters = new CopyOnWriteArrayList<>();
    /** Keyed by UUID and service id. */
    private final Map<String, ServiceDescription> foundServices = new ConcurrentHashMap<>();
    private volatile Thread scanThread;

    public SSDPDiscoveryProvider(Context context) {
    }

    @Override
    public synchronized void start() {
        if (scanThread != null) {
            return;
        }
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                scanLoop(Thread.currentThread());
            }
        }, TAG);
        scanThread.setDaemon(true);
        scanThread.start();
    }

    @Override
    public synchronized void stop() {
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
    }

    @Override
    public void restart() {
        stop();
        start();
    }

    @Override
    public void reset() {
        stop();
        foundServices.clear();
        start();
    }

    @Override
    public void rescan() {
        restart();
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setFilters(List<DiscoveryFilter> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
    }

    @Override
    public boolean addDeviceFilter(DiscoveryFilter filter) {
        return !filters.contains(filter) && filters.add(filter);
    }

    @Override
    public void removeDeviceFilter(DiscoveryFilter filter) {
        filters.remove(filter);
        // Its services are forgotten, so that a search after the filter is added again finds them anew.
        foundServices.keySet().removeIf(key -> key.endsWith("/" + filter.getServiceId()));
    }

    @Override
    public void forceRescanIfNotActivelyScanning() {
        if (scanThread == null) {
            start();
        }
    }

    @Override
    public boolean isEmpty() {
        return filters.isEmpty();
    }

    @Override
    public boolean isWifiRequired() {
        return true;
    }

    @Override
    public void incrementUICounter() {
    }

    @Override
    public void decrementUICounter() {
    }

    /** The SSDP search target of a filter: the filter up to any "_" suffix (e.g. "roku:ecp_channel" is found as "roku:ecp"). */
    private static String searchTarget(DiscoveryFilter filter) {
        String target = filter.getServiceFilter();
        return target.contains("_") ? target.substring(0, target.indexOf('_')) : target;
    }

    private void scanLoop(Thread self) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(1000);
            while (scanThread == self) {
                for (DiscoveryFilter filter : filters) {
                    String search = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: "
                            + searchTarget(filter) + "\r\n\r\n";
                    byte[] data = search.getBytes("UTF-8");
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(SSDP_ADDRESS), SSDP_PORT));
                }
                long end = System.currentTimeMillis() + SCAN_INTERVAL;
                byte[] buffer = new byte[4096];
                Set<String> asked = new HashSet<>();
                while (scanThread == self && System.currentTimeMillis() < end) {
                    for (String ip : RokuServiceBase.getKnownIPs()) {
                        if (asked.add(ip)) {
                            handleResponse("HTTP/1.1 200 OK\r\nST: roku:ecp\r\nUSN: uuid:roku:ecp:" + ip + "\r\nLOCATION: http://" + ip + ":"
                                    + RokuServiceBase.getEcpPort() + "/\r\n\r\n", ip);
                        }
                    }
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    handleResponse(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), packet.getAddress().getHostAddress());
                }
                removeStale();
            }
        } catch (Exception e) {
            if (scanThread == self) {
                Log.w(TAG, "SSDP scan stopped", e);
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void handleResponse(String response, String ipAddress) {
        String location = null, st = null, usn = null;
        for (String line : response.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim().toUpperCase(Locale.US);
                String value = line.substring(colon + 1).trim();
                if (name.equals("LOCATION")) {
                    location = value;
                } else if (name.equals("ST") || name.equals("NT")) {
                    st = value;
                } else if (name.equals("USN")) {
                    usn = value;
                }
            }
        }
        if (location == null || st == null) {
            return;
        }
        String uuid = usn == null ? location : usn.startsWith("uuid:") ? usn.substring(5) : usn;
        if (uuid.contains("::")) {
            uuid = uuid.substring(0, uuid.indexOf("::"));
        }
        for (DiscoveryFilter filter : filters) {
            if (!searchTarget(filter).equalsIgnoreCase(st)) {
                continue;
            }
            String key = uuid + "/" + filter.getServiceId();
            ServiceDescription known = foundServices.get(key);
            if (known != null) {
                known.setLastDetection(System.currentTimeMillis());
                continue;
            }
            try {
                ServiceDescription description = describe(filter, uuid, ipAddress, location);
                foundServices.put(key, description);
                for (DiscoveryProviderListener listener : listeners) {
                    listener.onServiceAdded(this, description);
                }
            } catch (Exception e) {
                Log.w(TAG, "Cannot read the description at " + location, e);
            }
        }
    }

    /** Reads the device description XML at the location into a ServiceDescription with a Device record. */
    private ServiceDescription describe(DiscoveryFilter filter, String uuid, String ipAddress, String location) throws Exception {
        URL url = new URL(location);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        Document document;
        String applicationUrl;
        try {
            InputStream in = connection.getInputStream();
            applicationUrl = connection.getHeaderField("Application-URL");
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            in.close();
        } finally {
            connection.disconnect();
        }
        Device device = new Device(url);
        device.UUID = uuid;
        device.friendlyName = text(document.getDocumentElement(), "friendlyName");
        device.manufacturer = text(document.getDocumentElement(), "manufacturer");
        device.modelName = text(document.getDocumentElement(), "modelName");
        device.modelNumber = text(document.getDocumentElement(), "modelNumber");
        device.modelDescription = text(document.getDocumentElement(), "modelDescription");
        device.deviceType = text(document.getDocumentElement(), "deviceType");
        device.UDN = text(document.getDocumentElement(), "UDN");
        device.productCap = text(document.getDocumentElement(), "ProductCap");
        device.applicationURL = applicationUrl;
        NodeList icons = document.getElementsByTagName("icon");
        for (int i = 0; i < icons.getLength(); i++) {
            String iconUrl = text((Element) icons.item(i), "url");
            if (iconUrl != null) {
                Icon icon = new Icon();
                icon.setUrl(iconUrl);
                device.addToIconList(icon);
            }
        }

        ServiceDescription description = new ServiceDescription(filter.getServiceFilter(), uuid, ipAddress);
        description.setServiceID(filter.getServiceId());
        description.setFriendlyName(device.friendlyName);
        description.setManufacturer(device.manufacturer);
        description.setModelName(device.modelName);
        description.setModelNumber(device.modelNumber);
        description.setModelDescription(device.modelDescription);
        description.setPort(device.port);
        description.setDevice(device);
        description.setLastDetection(System.currentTimeMillis());
        return description;
    }

    /** Text of the first element under root whose name, without any namespace prefix, is the given one. */
    private static String text(Element root, String name) {
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            String nodeName = all.item(i).getNodeName();
            if (nodeName.equals(name) || nodeName.endsWith(":" + name)) {
                return all.item(i).getTextContent().trim();
            }
        }
        return null;
    }

    private void removeStale() {
        long oldest = System.currentTimeMillis() - REMOVE_AFTER;
        for (Map.Entry<String, ServiceDescription> entry : foundServices.entrySet()) {
            if (entry.getValue().getLastDetection() < oldest) {
                foundServices.remove(entry.getKey());
                for (DiscoveryProviderListener listener : listeners) {
                    listener.onServiceRemoved(this, entry.getValue());
                }
            }
        }
    }
}
