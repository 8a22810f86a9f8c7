// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: runs the registered discovery providers and builds
// ConnectableDevices (keyed by IP) from the services they report, creating each service with the class registered for it.
// Each service found is kept in the CSDKDB database; at start the Roku addresses added by hand are read back from it.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.room.Room;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuServiceBase;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.garvelin.connectsdk.db.CSDKDB;
import com.garvelin.connectsdk.db.DiscoveredService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager implements DiscoveryProviderListener {
    private static final String TAG = "DiscoveryManager";
    private static DiscoveryManager instance;

    public enum PairingLevel {
        OFF, ON
    }

    public static class AddingServiceException extends Exception {
        public AddingServiceException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Devices are keyed by the IP address of their services. */
    public static class DeviceKey {
        private final String ipAddress;

        public DeviceKey(ServiceDescription description) {
            ipAddress = description.getIpAddress();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DeviceKey && String.valueOf(ipAddress).equals(String.valueOf(((DeviceKey) o).ipAddress));
        }

        @Override
        public int hashCode() {
            return String.valueOf(ipAddress).hashCode();
        }
    }

    /** A service class registered with a provider class, and the filter it is found by (null: any service of that provider). */
    private static class Registration {
        final Class<? extends DeviceService> serviceClass;
        final Class<? extends DiscoveryProvider> providerClass;
        final DiscoveryFilter filter;

        Registration(Class<? extends DeviceService> serviceClass, Class<? extends DiscoveryProvider> providerClass, DiscoveryFilter filter) {
            this.serviceClass = serviceClass;
            this.providerClass = providerClass;
            this.filter = filter;
        }
    }

    private final Context context;
    private final ConcurrentHashMap<DeviceKey, ConnectableDevice> allDevices = new ConcurrentHashMap<>();
    private final List<DiscoveryProvider> providers = new CopyOnWriteArrayList<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private boolean started;
    private CSDKDB db;

    private DiscoveryManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context);
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public ConcurrentHashMap<DeviceKey, ConnectableDevice> getAllDevices() {
        return allDevices;
    }

    public List<DiscoveryProvider> getDiscoveryProviders() {
        return providers;
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * The level is only stored, and nothing in this stub reads it back, so it changes nothing; in
     * the Connect SDK the services consult the pairing level when they connect.
     */
    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    /**
     * The provider is made once per class through its (Context) constructor; the service class's static discoveryFilter(),
     * when it has one, tells which of the provider's services it stands for.
     */
    public void registerDeviceService(Class<? extends DeviceService> serviceClass, Class<? extends DiscoveryProvider> providerClass) {
        for (Registration registration : registrations) {
            if (registration.serviceClass == serviceClass && registration.providerClass == providerClass) {
                return;
            }
        }
        DiscoveryProvider provider = findProvider(providerClass);
        boolean newProvider = provider == null;
        try {
            if (newProvider) {
                provider = providerClass.getConstructor(Context.class).newInstance(context);
                provider.addListener(this);
                providers.add(provider);
            }
            DiscoveryFilter filter = null;
            try {
                filter = (DiscoveryFilter) serviceClass.getMethod("discoveryFilter").invoke(null);
            } catch (NoSuchMethodException e) {
                // matched by provider alone
            }
            if (filter != null) {
                provider.addDeviceFilter(filter);
            }
            registrations.add(new Registration(serviceClass, providerClass, filter));
            // Started once registered, so the services it reports at once (the receivers) find their registration.
            if (newProvider && started) {
                provider.start();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(new AddingServiceException("Cannot register " + serviceClass + " with " + providerClass, e));
        }
    }

    /** Drops the registration, its services from the devices, and the provider once nothing is registered with it. */
    public void unregisterDeviceService(Class<? extends DeviceService> serviceClass, Class<? extends DiscoveryProvider> providerClass) {
        boolean providerInUse = false;
        for (Registration registration : registrations) {
            if (registration.serviceClass == serviceClass && registration.providerClass == providerClass) {
                registrations.remove(registration);
                DiscoveryProvider provider = findProvider(providerClass);
                if (provider != null && registration.filter != null) {
                    provider.removeDeviceFilter(registration.filter);
                }
            } else if (registration.providerClass == providerClass) {
                providerInUse = true;
            }
        }
        for (ConnectableDevice device : allDevices.values()) {
            for (DeviceService service : device.getServices()) {
                if (service.getClass() == serviceClass) {
                    if (service.isConnected()) {
                        service.disconnect(false);
                    }
                    removeService(device, service);
                }
            }
        }
        DiscoveryProvider provider = findProvider(providerClass);
        if (provider != null && !providerInUse) {
            provider.stop();
            provider.removeListener(this);
            providers.remove(provider);
        }
    }

    private DiscoveryProvider findProvider(Class<? extends DiscoveryProvider> providerClass) {
        for (DiscoveryProvider provider : providers) {
            if (provider.getClass() == providerClass) {
                return provider;
            }
        }
        return null;
    }

    /** The database is opened on first use, off the main thread (its DAO refuses the main thread). */
    private synchronized CSDKDB db() {
        if (db == null) {
            db = Room.databaseBuilder(context, CSDKDB.class, "csdk.db").addMigrations(CSDKDB.MIGRATION_1_2).build();
        }
        return db;
    }

    /**
     * Every provider is started at once, with no check that Wi-Fi is connected and no multicast
     * lock taken, unlike the Connect SDK, whose start holds a WifiManager multicast lock and waits
     * for a Wi-Fi connection before it starts its providers.
     */
    public void start() {
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DiscoveredService stored : db().discoveredServiceDao().getAll()) {
                    if (stored.getAddedManually() == 1) {
                        RokuServiceBase.addIP(stored.getIpAddress());
                    }
                }
            }
        }).start();
        for (DiscoveryProvider provider : providers) {
            provider.start();
        }
    }

    public void stop() {
        started = false;
        for (DiscoveryProvider provider : providers) {
            provider.stop();
        }
    }

    public void uiPaused() {
        for (DiscoveryProvider provider : providers) {
            provider.decrementUICounter();
        }
    }

    public void uiResumed() {
        for (DiscoveryProvider provider : providers) {
            provider.incrementUICounter();
        }
    }

    public void forceRescanIfNotActivelyScanning() {
        for (DiscoveryProvider provider : providers) {
            provider.forceRescanIfNotActivelyScanning();
        }
    }

    /** Runs at once on the main thread, else posts there, so devices and listeners are only touched on it. */
    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Util.runOnUI(runnable);
        }
    }

    private Registration findRegistration(DiscoveryProvider provider, ServiceDescription description) {
        for (Registration registration : registrations) {
            if (registration.providerClass == provider.getClass() && (registration.filter == null
                    || String.valueOf(registration.filter.getServiceId()).equals(description.getServiceID()))) {
                return registration;
            }
        }
        return null;
    }

    @Override
    public void onServiceAdded(final DiscoveryProvider provider, final ServiceDescription description) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Registration registration = findRegistration(provider, description);
                if (registration == null) {
                    return;
                }
                DeviceKey key = new DeviceKey(description);
                ConnectableDevice device = allDevices.get(key);
                boolean isNew = device == null;
                if (isNew) {
                    device = new ConnectableDevice(description.getIpAddress());
                } else {
                    for (DeviceService service : device.getServices()) {
                        if (service.getClass() == registration.serviceClass) {
                            return;
                        }
                    }
                }
                DeviceService service;
                try {
                    service = registration.serviceClass.getConstructor(ServiceDescription.class, ServiceConfig.class)
                            .newInstance(description, new ServiceConfig(description.getUUID()));
                } catch (Exception e) {
                    Log.w(TAG, "Cannot create " + registration.serviceClass, e);
                    return;
                }
                device.addService(service);
                final long now = System.currentTimeMillis();
                final DiscoveredService stored = new DiscoveredService(description.getUUID(), description.getServiceFilter(), description.getIpAddress(),
                        description.getPort(), null, now, now, RokuServiceBase.getKnownIPs().contains(description.getIpAddress()) ? 1 : 0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        db().discoveredServiceDao().insertAll(stored);
                    }
                }).start();
                if (isNew) {
                    allDevices.put(key, device);
                }
                for (DiscoveryManagerListener listener : listeners) {
                    if (isNew) {
                        listener.onDeviceAdded(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    /** A connected service may first check that its device still answers; any other is removed at once. */
    @Override
    public void onServiceRemoved(final DiscoveryProvider provider, final ServiceDescription description) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Registration registration = findRegistration(provider, description);
                ConnectableDevice device = allDevices.get(new DeviceKey(description));
                if (registration == null || device == null) {
                    return;
                }
                for (DeviceService service : device.getServices()) {
                    if (service.getClass() == registration.serviceClass) {
                        if (service.isConnected()) {
                            service.disconnectBecauseServiceWasRemovedWithAvailableCheck(description, device);
                        } else {
                            removeService(device, service);
                        }
                    }
                }
            }
        });
    }

    /** Takes the service off the device, and the device off the list once it has no service left. */
    public void removeService(final ConnectableDevice device, final DeviceService service) {
        onMain(new Runnable() {
            @Override
            public void run() {
                device.removeService(service);
                boolean removed = device.getServices().isEmpty();
                if (removed) {
                    allDevices.remove(new DeviceKey(service.getServiceDescription()));
                }
                for (DiscoveryManagerListener listener : listeners) {
                    if (removed) {
                        listener.onDeviceRemoved(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }
}
