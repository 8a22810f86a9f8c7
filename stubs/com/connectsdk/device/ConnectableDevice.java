// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: one device on the network (keyed by its IP) with the services found
// on it; connects and disconnects through them and tells its listeners.
package com.connectsdk.device;

import com.connectsdk.discovery.provider.ssdp.Device;
import com.connectsdk.discovery.provider.ssdp.Icon;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice implements DeviceService.DeviceServiceListener {
    private final String ipAddress;
    private final List<DeviceService> services = new CopyOnWriteArrayList<>();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();

    public ConnectableDevice(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void addService(DeviceService service) {
        service.setListener(this);
        services.add(service);
    }

    public void removeService(DeviceService service) {
        services.remove(service);
    }

    public List<DeviceService> getServices() {
        return services;
    }

    public DeviceService getServiceByName(String name) {
        for (DeviceService service : services) {
            if (name.equals(service.getServiceName())) {
                return service;
            }
        }
        return null;
    }

    /** The first service that implements the capability, or null. */
    public <T> T getCapability(Class<T> capability) {
        for (DeviceService service : services) {
            if (capability.isInstance(service)) {
                return capability.cast(service);
            }
        }
        return null;
    }

    public boolean hasCapability(String capability) {
        for (DeviceService service : services) {
            if (service.hasCapability(capability)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyCapability(String... capabilities) {
        for (String capability : capabilities) {
            if (hasCapability(capability)) {
                return true;
            }
        }
        return false;
    }

    /** Connected when it has services and all of them are connected. */
    public boolean isConnected() {
        for (DeviceService service : services) {
            if (!service.isConnected()) {
                return false;
            }
        }
        return !services.isEmpty();
    }

    public boolean isConnectable() {
        for (DeviceService service : services) {
            if (service.isConnectable()) {
                return true;
            }
        }
        return false;
    }

    /** Connects every service not yet connected; listeners hear onDeviceReady once all are. */
    public void connect() {
        for (DeviceService service : services) {
            if (!service.isConnected()) {
                service.connect();
            }
        }
        if (isConnected()) {
            for (ConnectableDeviceListener listener : listeners) {
                listener.onDeviceReady(this);
            }
        }
    }

    public void disconnect(boolean sendCommand) {
        for (DeviceService service : services) {
            if (service.isConnected()) {
                service.disconnect(sendCommand);
            }
        }
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the IP address, so the id here is also the device's key; in the Connect SDK getId
     * gives a random UUID that is made once per device and is not the address.
     */
    public String getId() {
        return ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUUID() {
        return services.isEmpty() ? null : services.get(0).getServiceDescription().getUUID();
    }

    /** The first non-null value of one description field (0 name, 1 model, 2 number, 3 maker, 4 model description) among the services. */
    private String field(int which) {
        for (DeviceService service : services) {
            ServiceDescription d = service.getServiceDescription();
            String value = which == 0 ? d.getFriendlyName() : which == 1 ? d.getModelName() : which == 2 ? d.getModelNumber()
                    : which == 3 ? d.getManufacturer() : d.getModelDescription();
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public String getFriendlyName() {
        return field(0);
    }

    public String getModelName() {
        return field(1);
    }

    public String getModelNumber() {
        return field(2);
    }

    public String getManufacturer() {
        return field(3);
    }

    public String getModelDescription() {
        return field(4);
    }

    /** The SSDP record of the device, when a service was found over SSDP. */
    private Device ssdpDevice() {
        for (DeviceService service : services) {
            if (service.getServiceDescription().getDevice() instanceof Device) {
                return (Device) service.getServiceDescription().getDevice();
            }
        }
        return null;
    }

    public String getProductCap() {
        Device device = ssdpDevice();
        return device == null ? null : device.getProductCap();
    }

    public String getIconURL() {
        Device device = ssdpDevice();
        if (device != null) {
            for (Icon icon : device.getIconList()) {
                return icon.getUrl();
            }
        }
        return null;
    }

    /** The first service's icon, or -1 when none has one. */
    public int getIconResource() {
        for (DeviceService service : services) {
            if (service.getIconResource() > 0) {
                return service.getIconResource();
            }
        }
        return -1;
    }

    public boolean isShouldTintResource() {
        for (DeviceService service : services) {
            if (service.getIconResource() > 0) {
                return service.isShouldTintResource();
            }
        }
        return true;
    }

    /** Names of the connected services, comma separated. */
    public String getConnectedServiceNames() {
        List<String> names = new ArrayList<>();
        for (DeviceService service : services) {
            if (service.isConnected()) {
                names.add(service.getServiceName());
            }
        }
        return android.text.TextUtils.join(", ", names);
    }

    @Override
    public void onConnectionSuccess(DeviceService service) {
        if (isConnected()) {
            for (ConnectableDeviceListener listener : listeners) {
                listener.onDeviceReady(this);
            }
        }
    }

    @Override
    public void onConnectionFailure(DeviceService service, Error error) {
        ServiceCommandError commandError = error instanceof ServiceCommandError ? (ServiceCommandError) error
                : new ServiceCommandError(0, String.valueOf(error), error);
        for (ConnectableDeviceListener listener : listeners) {
            listener.onConnectionFailed(this, commandError);
        }
    }

    @Override
    public void onDisconnect(DeviceService service, Error error) {
        for (ConnectableDeviceListener listener : listeners) {
            listener.onDeviceDisconnected(this);
        }
    }

    @Override
    public void onFailedToAutoPlay(DeviceService service) {
        for (ConnectableDeviceListener listener : listeners) {
            listener.onFailedToAutoPlay(this);
        }
    }

    @Override
    public void onFailedToGoFullScreen(DeviceService service) {
        for (ConnectableDeviceListener listener : listeners) {
            listener.onFailedToGoFullScreen(this);
        }
    }

    @Override
    public void onSubtitleLoadFailed(DeviceService service) {
        for (ConnectableDeviceListener listener : listeners) {
            listener.onSubtitleLoadFailed(this);
        }
    }

    @Override
    public String toString() {
        return getFriendlyName() + " (" + ipAddress + ")";
    }
}
