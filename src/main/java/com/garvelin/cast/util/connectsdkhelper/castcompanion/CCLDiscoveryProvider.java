/*
 * ConnectSDK discovery provider that turns Cast media routes into ServiceDescriptions named
 * "Chromecast". The constructor initializes the shared AppCastManager and attaches a
 * CastRouteConsumer, whose callbacks feed addRoute. addRoute keeps the services map keyed by Cast
 * device id and tells registered listeners about new or renamed devices. start runs library
 * discovery and arms a single ten-second check that, if nothing was found, scans the router's
 * routes directly and re-registers the router callback. stop and reset clear the map, so known
 * devices are reported again when next detected.
 */
package com.garvelin.cast.util.connectsdkhelper.castcompanion;

import android.content.Context;
import android.util.Log;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceDescription;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.mediarouter.media.MediaRouter;

public class CCLDiscoveryProvider implements DiscoveryProvider {

    private static final String TAG = CCLDiscoveryProvider.class.getSimpleName();

    private AppCastManager castManager;

    /**
     * Copy-on-write, so listeners can be added or removed while addRoute is iterating over them
     * from a callback.
     */
    protected CopyOnWriteArrayList<DiscoveryProviderListener> listeners;

    /**
     * Keyed by Cast device id; a re-detected device replaces its entry rather than adding a second
     * one.
     */
    protected ConcurrentHashMap<String, ServiceDescription> services;

    /**
     * A device id is removed from here whenever its route is detected again.
     */
    private List<String> removedDeviceIds;

    private CastRouteConsumer castConsumer;

    /**
     * Daemon timer thread, so a pending check does not keep the process alive.
     */
    private Timer scanTimer;

    /**
     * Non-null only while a check is pending; the task resets it to null after running, and stop
     * cancels and clears it.
     */
    private TimerTask scanTask;

    public CCLDiscoveryProvider(Context context) {
        this.listeners = new CopyOnWriteArrayList<>();
        this.services = new ConcurrentHashMap<>(8, 0.75f, 2);
        this.removedDeviceIds = new CopyOnWriteArrayList<>();
        this.scanTask = null;
        this.castConsumer = new CastRouteConsumer();
        this.scanTimer = new Timer("castSourceCheck", true);

        // Later providers reuse the first AppCastManager; this app id and namespace take effect
        // only if no instance exists yet.
        AppCastManager.initialize(context, CCLService.appId,
                "urn:x-cast:com.connectsdk");
        this.castManager = AppCastManager.getInstance();
        this.castManager.addVideoCastConsumer(this.castConsumer);
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void setFilters(List<DiscoveryFilter> filters) {
    }

    @Override
    public boolean isEmpty() {
        // Always reports that there is something to scan.
        return false;
    }

    @Override
    public void rescan() {
        // Starts discovery again without clearing the services already known.
        this.start();
    }

    @Override
    public void restart() {
        this.stop();
        this.start();
    }

    @Override
    public void reset() {
        this.services.clear();
        this.restart();
    }

    @Override
    public void forceRescanIfNotActivelyScanning() {
    }

    @Override
    public boolean addDeviceFilter(DiscoveryFilter filter) {
        return false;
    }

    @Override
    public void removeDeviceFilter(DiscoveryFilter filter) {
    }

    @Override
    public void start() {
        this.castManager.startCastDiscovery();
        // The null check keeps at most one check pending, so repeated start calls within ten
        // seconds schedule nothing more.
        if (this.scanTask == null) {
            this.scanTask = new TimerTask() {
                public void run() {
                    // The fallback scan runs only when nothing has been detected; with one or more
                    // services known it is skipped.
                    if (CCLDiscoveryProvider.this.services.isEmpty()) {
                        CCLDiscoveryProvider.this.castConsumer.scanRoutes();
                        // Register the call back again.
                        UiUtils.runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                castManager.addMediaRouterCallback();
                            }
                        });
                    }
                    scanTask = null;
                }
            };
            // A one-shot delay of 10000 ms, not a repeating schedule.
            this.scanTimer.schedule(this.scanTask, 10000L);
        }
    }

    @Override
    public void stop() {
        // Cleared before stopping so a device found again later counts as newly added and
        // listeners hear about it.
        this.services.clear();
        if (this.scanTask != null) {
            this.scanTask.cancel();
            this.scanTask = null;
        }
        this.castManager.stopCastDiscovery();
    }

    @Override
    public void incrementUICounter() {
        this.castManager.incrementUiCounter();
    }

    @Override
    public void decrementUICounter() {
        this.castManager.decrementUiCounter();
    }

    @Override
    public boolean isWifiRequired() {
        return false;
    }

    /**
     * Receives the library's discovery and selection events on behalf of the provider and converts
     * routes into services.
     */
    private class CastRouteConsumer extends VideoCastConsumerImpl {

        @Override
        public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
            // Routes reported by the library itself are not forwarded back to the library's router
            // callback.
            this.addRoute(info, false);
        }

        @Override
        public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo route) {
            // Handles a selection made through the Cast library rather than ConnectSDK: each known
            // device whose Chromecast service id equals the selected Cast device id, and whose
            // CCLService has no consumer registered yet, is connected. A service registered under
            // the "Chromecast" name must be a CCLService, or the cast throws.
            if (device != null) {
                this.addRoute(route, false);
                String message = "device selected " + device.getFriendlyName() + " and has "
                        + DiscoveryManager.getInstance().getAllDevices();
                String deviceId = device.getDeviceId();
                Iterator deviceIterator = DiscoveryManager.getInstance().getAllDevices().values().iterator();

                while (deviceIterator.hasNext()) {
                    ConnectableDevice connectableDevice = (ConnectableDevice) deviceIterator.next();
                    DeviceService castService = connectableDevice.getServiceByName("Chromecast");
                    if (castService != null && castService.getServiceConfig().getServiceUUID().equals(deviceId) && !((CCLService) castService).isConsumerRegistered()) {
                        AppSupport.logMessage("Connected from outside event to " + route.getName());
                        connectableDevice.connect();
                    }
                }
            }
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionID, boolean wasLaunched) {
        }

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            Log.w(CCLDiscoveryProvider.TAG, "Cast devices changed");
            this.scanRoutes();
        }

        /**
         * Null routes and routes without a Cast device are ignored. added is true for a first
         * sighting and for a friendly-name change, and only then do listeners get onServiceAdded;
         * a repeat sighting with the same name just refreshes the route and detection time.
         * Example: a first sighting notifies, a second with the same name does not, a third under
         * a new name notifies again. addToProvider also forwards the route to the library's router
         * callback.
         */
        public void addRoute(MediaRouter.RouteInfo info, boolean addToProvider) {
            if (info != null) {
                String message = "Adding route " + info;
                CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                if (castDevice != null) {
                    String deviceId = castDevice.getDeviceId();
                    CCLDiscoveryProvider.this.removedDeviceIds.remove(deviceId);
                    ServiceDescription serviceDescription = CCLDiscoveryProvider.this.services.get(deviceId);
                    boolean added = false;
                    if (serviceDescription == null) {
                        added = true;
                        // The host address comes from the Cast device's InetAddress.
                        serviceDescription = new ServiceDescription("Chromecast", deviceId, castDevice.getInetAddress().getHostAddress());
                        serviceDescription.setFriendlyName(castDevice.getFriendlyName());
                        serviceDescription.setModelName(castDevice.getModelName());
                        serviceDescription.setModelNumber(castDevice.getDeviceVersion());
                        serviceDescription.setModelDescription(info.getDescription());
                        serviceDescription.setPort(castDevice.getServicePort());
                        serviceDescription.setServiceID("Chromecast");
                        serviceDescription.setDevice(info);
                    } else {
                        if (!serviceDescription.getFriendlyName().equals(castDevice.getFriendlyName())) {
                            added = true;
                            serviceDescription.setFriendlyName(castDevice.getFriendlyName());
                        }

                        serviceDescription.setDevice(info);
                    }

                    // Stamped for both new and known devices, so it holds the time in milliseconds
                    // of the latest sighting.
                    serviceDescription.setLastDetection(new Date().getTime());
                    CCLDiscoveryProvider.this.services.put(deviceId, serviceDescription);
                    if (added) {
                        Iterator listenerIterator = CCLDiscoveryProvider.this.listeners.iterator();

                        while (listenerIterator.hasNext()) {
                            DiscoveryProviderListener listener = (DiscoveryProviderListener) listenerIterator.next();
                            listener.onServiceAdded(CCLDiscoveryProvider.this, serviceDescription);
                        }
                    }

                    if (addToProvider) {
                        CCLDiscoveryProvider.this.castManager.getMediaRouterCallback().onRouteAdded(CCLDiscoveryProvider.this.castManager.getMediaRouter(), info);
                    }
                }

            }
        }

        public void scanRoutes() {
            // The router is queried on the UI thread, since androidx MediaRouter must be called
            // from the main thread.
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<MediaRouter.RouteInfo> routers = CCLDiscoveryProvider.this.castManager.getRoutes();
                    if (routers != null) {
                        Iterator routeIterator = routers.iterator();

                        while (routeIterator.hasNext()) {
                            MediaRouter.RouteInfo info = (MediaRouter.RouteInfo) routeIterator.next();
                            String message = "Found routers " + info;
                            // The default route is the phone's own output, so it is never offered
                            // as a Cast service.
                            if (!CCLDiscoveryProvider.this.castManager.getMediaRouter().getDefaultRoute().equals(info))
                                addRoute(info, true);
                        }
                    }

                }
            });
        }
    }
}
