// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: base of a way to talk to a device (cast, Roku, receiver...),
// keeping its description, connected flag, capabilities and the listener (its ConnectableDevice) it reports to.
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.URLServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.List;

public class DeviceService {
    public enum PairingType {
        NONE, FIRST_SCREEN, PIN_CODE, MIXED
    }

    /** Watches that the device stays reachable; none is started by this stand-in. */
    public interface Reachability {
        void stop();
    }

    protected boolean connected;
    protected DeviceServiceListener listener;
    protected ServiceDescription serviceDescription;
    protected ServiceConfig serviceConfig;
    protected Reachability mServiceReachability;
    private List<String> capabilities = new ArrayList<>();

    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceDescription = serviceDescription;
        this.serviceConfig = serviceConfig;
        updateCapabilities();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnectable() {
        return false;
    }

    public boolean isGoogleCast() {
        return false;
    }

    /** A service that needs no connection is connected as soon as it is asked to. */
    public void connect() {
        reportConnected(true);
    }

    public void disconnect(boolean sendCommand) {
        connected = false;
        if (mServiceReachability != null) {
            mServiceReachability.stop();
        }
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnect(DeviceService.this, null);
                }
            }
        });
    }

    /** Discovery lost this service while it was connected; subclasses may first check that the device still answers. */
    public void disconnectBecauseServiceWasRemovedWithAvailableCheck(ServiceDescription service, ConnectableDevice device) {
        disconnectBecauseServiceWasRemovedWithoutCheck(service, device);
    }

    /** Disconnects and takes this service off its device. */
    public void disconnectBecauseServiceWasRemovedWithoutCheck(ServiceDescription service, ConnectableDevice device) {
        if (isConnected()) {
            disconnect(false);
        }
        if (device != null) {
            DiscoveryManager.getInstance().removeService(device, this);
        }
    }

    public DeviceServiceListener getListener() {
        return listener;
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public String getServiceName() {
        return getID();
    }

    /** The id of the discovery filter this service was found with. */
    public String getID() {
        return serviceDescription == null ? null : serviceDescription.getServiceID();
    }

    public int getIconResource() {
        return 0;
    }

    public boolean isShouldTintResource() {
        return true;
    }

    public boolean isKeepWakeLock() {
        return false;
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }

    protected void updateCapabilities() {
    }

    public CapabilityMethods.CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        return CapabilityMethods.CapabilityPriorityLevel.NOT_SUPPORTED;
    }

    /** Marks this service connected and, when ready, tells its listener on the main looper. */
    protected void reportConnected(boolean ready) {
        connected = true;
        if (ready) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnectionSuccess(DeviceService.this);
                    }
                }
            });
        }
    }

    protected void reportFailedToConnect(final ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionFailure(DeviceService.this, error);
                }
            }
        });
    }

    public void unsubscribe(URLServiceSubscription<?> subscription) {
    }

    /** Pairing is not asked for by any service here, so a key has nowhere to go. */
    public void sendPairingKey(String pairingKey) {
    }

    public String getString(int resId) {
        return DiscoveryManager.getInstance().getContext().getString(resId);
    }

    public interface DeviceServiceListener {
        void onConnectionSuccess(DeviceService service);

        void onConnectionFailure(DeviceService service, Error error);

        void onDisconnect(DeviceService service, Error error);

        void onFailedToAutoPlay(DeviceService service);

        void onFailedToGoFullScreen(DeviceService service);

        void onSubtitleLoadFailed(DeviceService service);
    }
}
