/*
 * Maps each kind of cast device to its display resources, its ConnectSDK service class, the
 * discovery provider class that finds it, a mask of playable formats and an optional handler for
 * adding a device by IP address. getEnabledTypes filters the constants through isSelected, which
 * reads a boolean stored under prefKey(). setEnabled writes that same key. fromServiceClass maps a
 * service class back to its constant. supports tests a format name against the constant's mask
 * through MediaFormat.
 */
package com.garvelin.cast.util.connectsdkhelper.control;

import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.provider.FireTVDiscoveryProvider;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider;
import com.connectsdk.service.AirPlayService;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.FireTVService;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.RokuChannelService;
import com.connectsdk.service.WebOSTVService;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk.GoogleCastDiscoveryProvider;
import com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk.GoogleCastService;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawableResources2;
import unnamed.StringResources;

/**
 * The kinds of device the user can switch discovery on or off for, each with its service, the
 * provider that finds it, the formats it plays (MediaFormat flags) and its row in the protocol
 * list. The on/off choice is kept in the preferences, on by default.
 */
public enum DeviceItem {
    /**
     * The last int of each constant is the mask that supports passes to MediaFormat.hasFlag, so
     * adding or dropping a bit here changes which formats that kind reports as playable.
     */
    GoogleCast("Google Cast", StringResources.google_cast_devices_dialog_description, DrawableResources2.wvc_devicetype_chromecast,
            GoogleCastService.class, GoogleCastDiscoveryProvider.class, 1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256 | 512, null),
    /**
     * DLNA, NetCastTV, WebOSTV and Roku share SSDPDiscoveryProvider, so one provider class can
     * appear under several kinds. Each service class appears under only one kind.
     */
    DLNA("DLNA", StringResources.dlna_devices_dialog_description, DrawableResources2.wvc_devicetype_dlna,
            DLNAService.class, SSDPDiscoveryProvider.class, 1 | 2 | 32 | 64 | 256 | 512 | 1024, null),
    NetCastTV("LG NetCast", StringResources.netcast_devices_dialog_description, DrawableResources2.wvc_devicetype_netcast,
            NetcastTVService.class, SSDPDiscoveryProvider.class, 1 | 2 | 32 | 64 | 512 | 1024, null),
    WebOSTV("LG webOS", StringResources.webos_devices_dialog_description, DrawableResources2.wvc_devicetype_webos,
            WebOSTVService.class, SSDPDiscoveryProvider.class, 1 | 2 | 4 | 32 | 64 | 512 | 1024, null),
    /**
     * Roku is the only constant given an AddressHandler, so it alone reports isAddIpVisible as
     * true.
     */
    Roku("Roku", StringResources.roku_devices_dialog_description, DrawableResources2.wvc_devicetype_roku,
            RokuChannelService.class, SSDPDiscoveryProvider.class, 1 | 2 | 4 | 16 | 32 | 64 | 512, new RokuIpRegistrar()),
    FireTV("Fire TV", StringResources.fire_tv_devices_dialog_description, DrawableResources2.wvc_devicetype_firetv,
            FireTVService.class, FireTVDiscoveryProvider.class, 1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256 | 512 | 1024, null),
    AppleTV("Apple TV", StringResources.airplay_devices_dialog_description, DrawableResources2.wvc_devicetype_appletv,
            AirPlayService.class, ZeroconfDiscoveryProvider.class, 1 | 2 | 4 | 32 | 64 | 512, null);

    /**
     * Takes an address typed in by the user for the kinds that can be added by IP.
     */
    public interface AddressHandler {
        void addAddress(String ipAddress);
    }

    private final String title;
    private final int descriptionResId;
    private final int imageResId;
    private final Class<? extends DeviceService> serviceClass;
    private final Class<? extends DiscoveryProvider> discoveryProviderClass;
    private final int formats;
    private final AddressHandler addressHandler;

    DeviceItem(String title, int descriptionResId, int imageResId, Class<? extends DeviceService> serviceClass,
               Class<? extends DiscoveryProvider> discoveryProviderClass, int formats, AddressHandler addressHandler) {
        this.title = title;
        this.descriptionResId = descriptionResId;
        this.imageResId = imageResId;
        this.serviceClass = serviceClass;
        this.discoveryProviderClass = discoveryProviderClass;
        this.formats = formats;
        this.addressHandler = addressHandler;
    }

    /**
     * The key is built from the constant's name(), for example "pref.device_type_enabled.Roku".
     * Renaming a constant therefore loses its stored choice, and the kind reads as enabled again.
     */
    private String prefKey() {
        return "pref.device_type_enabled." + name();
    }

    /**
     * Builds a new list in declaration order and reads the preferences again on each call. The
     * list is empty when every kind is switched off.
     */
    public static List<DeviceItem> getEnabledTypes() {
        List<DeviceItem> enabled = new ArrayList<>();
        for (DeviceItem item : values()) {
            if (item.isSelected()) {
                enabled.add(item);
            }
        }
        return enabled;
    }

    /**
     * The kind whose service is exactly this class, or null.
     */
    public static DeviceItem fromServiceClass(Class<?> serviceClass) {
        // Compares with ==, so a subclass of a service class matches no constant. No two constants
        // share a service class, so at most one can match.
        for (DeviceItem item : values()) {
            if (item.serviceClass == serviceClass) {
                return item;
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public int getDescription() {
        return descriptionResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isSelected() {
        return AppPreferences.getPrefs(AppSupport.getHost().getApplication()).getBoolean(prefKey(), true);
    }

    public void setEnabled(boolean enabled) {
        // Writes the key that isSelected reads, so the next getEnabledTypes call reflects the
        // change.
        AppPreferences.putBoolean(AppSupport.getHost().getApplication(), prefKey(), enabled);
    }

    public boolean isAddIpVisible() {
        return addressHandler != null;
    }

    /**
     * For a kind without a handler the address is silently ignored, so check isAddIpVisible before
     * offering the input.
     */
    public void addByIp(String ipAddress) {
        if (addressHandler != null) {
            addressHandler.addAddress(ipAddress);
        }
    }

    public Class<? extends DeviceService> getServiceClass() {
        return serviceClass;
    }

    public Class<? extends DiscoveryProvider> getDiscoveryProviderClass() {
        return discoveryProviderClass;
    }

    /**
     * The format is a file extension or format name, e.g. "m3u8"; a name MediaFormat does not
     * know counts as UNKNOWN, which every kind accepts.
     */
    public boolean supports(String format) {
        return MediaFormat.fromName(format).hasFlag(formats);
    }
}
