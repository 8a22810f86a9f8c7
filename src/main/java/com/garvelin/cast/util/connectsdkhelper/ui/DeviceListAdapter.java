/*
 * RecyclerView adapter for the connect dialog. It shows the discovered devices, then a help row
 * for missing devices when there are two or fewer, and always a troubleshooting footer last.
 * Device rows show the friendly name, a service summary with the IP address, and an icon loaded
 * through Glide from the device URL or a local resource. Device selection, rescan, troubleshooting
 * and contact support go to the DeviceListListener supplied by ConnectDialogHelper. The footer
 * also toggles Wi-Fi and opens the add-IP dialog for DeviceItem.Roku directly.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DeviceService;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.control.DeviceItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorResolver;
import unnamed.ColorResources;
import unnamed.DrawableResources2;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import unnamed.ResourceLayouts;
import unnamed.StringResources;
import unnamed.ViewIds;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * FooterViewHolder extends this holder, so the click bounds check also makes footer taps
     * select nothing.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView typeView;
        private final ImageView iconView;

        public DeviceViewHolder(final View view) {
            super(view);
            nameView = view.findViewById(ViewIds.device_name);
            typeView = view.findViewById(ViewIds.device_type);
            iconView = view.findViewById(ViewIds.device_icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 while a layout is pending, and positions at or
                    // past the list size belong to the extra rows; both cases are ignored.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition >= 0 && adapterPosition < devices.size()) {
                        listener.onDeviceSelected(devices.get(adapterPosition));
                    }
                }
            });
        }
    }

    class FooterViewHolder extends DeviceViewHolder {

        class WifiToggleClickListener implements View.OnClickListener {

            final FooterViewHolder footer;
            final TextView toggle;

            WifiToggleClickListener(FooterViewHolder footer, DeviceListAdapter adapter, final TextView toggle) {
                this.footer = footer;
                this.toggle = toggle;
            }

            /**
             * When Wi-Fi is off, turns it on and refreshes the label a second later. When it is
             * on, turns it off and back on a second later to restart it; a NullPointerException
             * from that second call is shown as a toast.
             */
            @Override
            public void onClick(final View view) {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                    toggle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footer.updateWifiLabel(toggle);
                        }
                    }, 1000);
                } else {
                    wifiManager.setWifiEnabled(false);
                    toggle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                wifiManager.setWifiEnabled(true);
                            } catch (NullPointerException npe) {
                                Log.w(TAG, npe);
                                Toast.makeText(view.getContext(), StringResources.unable_to_turn_on_wifi, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 1000);
                }
            }
        }

        public FooterViewHolder(View itemView) {
            super(itemView);
            final TextView toggleWifi = itemView.findViewById(ViewIds.toggle_wifi);
            updateWifiLabel(toggleWifi);
            toggleWifi.setOnClickListener(new WifiToggleClickListener(this, DeviceListAdapter.this, toggleWifi));
            itemView.findViewById(ViewIds.device_list_scan_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRescan();
                }
            });
            itemView.findViewById(ViewIds.device_list_troubleshooter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTroubleshoot();
                }
            });
            itemView.findViewById(ViewIds.device_list_contact_support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onContactSupport();
                }
            });
            itemView.findViewById(ViewIds.add_roku_ip).setOnClickListener(view -> ConnectDialogHelper.showAddIpDialog(DeviceItem.Roku, activity));
        }

        /**
         * Called when the footer is built and a second after Wi-Fi is switched on; text and colour
         * follow the current Wi-Fi state.
         */
        protected void updateWifiLabel(TextView toggle) {
            if (wifiManager.isWifiEnabled()) {
                toggle.setText(StringResources.device_list_toggle_wifi);
                toggle.setTextColor(ColorResolver.resolveColor(activity, ColorResources.wvc_blue));
            } else {
                toggle.setText(StringResources.device_list_turn_on_wifi);
                toggle.setTextColor(ColorResolver.resolveColor(activity, ColorResources.red_500));
            }
        }
    }

    static final String TAG = "j0";
    /**
     * Shared with the inner holders; taken from the application context.
     */
    final WifiManager wifiManager;
    private final Activity activity;
    /**
     * The adapter's own list; replaceDevices edits it in place.
     */
    private final List<ConnectableDevice> devices;
    private final DeviceListListener listener;

    @SuppressWarnings("RedundantCast")
    public DeviceListAdapter(Activity activity, List<ConnectableDevice> devices, DeviceListListener listener) {
        super();
        PlaybackController.getInstance((PlaybackControl) null);
        this.devices = new ArrayList<>(devices);
        this.activity = activity;
        this.listener = listener;
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Shows the device's local icon resource, or the tinted default cast icon when the resource is
     * -1. With clearUrl set, any Glide request on the view is cleared first, so a recycled row
     * can't later receive another device's remote icon.
     */
    private void loadDeviceIcon(final ConnectableDevice device, final DeviceViewHolder deviceHolder,
                                final RequestManager glide, final boolean clearUrl) {
        if (clearUrl) {
            glide.clear(deviceHolder.iconView);
        }
        if (device.getIconResource() != -1) {
            applyIconResource(deviceHolder, device.getIconResource(), device.isShouldTintResource());
        } else {
            applyIconResource(deviceHolder, DrawableResources2.ic_cast_black_32dp, true);
        }
    }

    /**
     * Local icons are drawn at alpha 221 of 255 and are either tinted with primary_text or have
     * their tint cleared; remote icons use 255 and no tint.
     */
    private void applyIconResource(final DeviceViewHolder deviceHolder, int iconResId, boolean shouldTint) {
        deviceHolder.iconView.setImageResource(iconResId);
        deviceHolder.iconView.setImageAlpha(221);
        if (shouldTint) {
            ImageViewCompat.setImageTintList(deviceHolder.iconView,
                    ColorStateList.valueOf(ColorResolver.resolveColor(activity, ColorResources.primary_text)));
        } else {
            ImageViewCompat.setImageTintList(deviceHolder.iconView, null);
        }
    }

    public void replaceDevices(List<ConnectableDevice> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        // Rebinds all rows, including the extra rows, whose presence depends on the new size.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        //Extra items: the missing device item (short lists only) and the footer
        int itemCount = devices.size();
        // Example: 2 devices give 4 rows (devices at 0 and 1, missing-device row at 2, footer at
        // 3). 3 devices also give 4 rows, with the footer at 3. 0 devices give the missing-device
        // row at 0 and the footer at 1.
        if (devices.size() <= 2) {
            //If we don't have more than 2, the missing device item goes on position == size
            itemCount = itemCount + 2;
        } else {
            itemCount = itemCount + 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int size = devices.size();
        if (size <= 2 && position == size) {
            //few devices, show the missing device item
            return 0;
        } else if (position >= size) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only device rows are bound; the missing-device row and the footer set up their listeners
        // when created.
        int type = getItemViewType(position);
        if (type == 1) {
            //footer
        } else if (type == 2) {
            final ConnectableDevice device = devices.get(position);
            final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;

            String modelName = device.getFriendlyName();
            deviceHolder.nameView.setText(modelName);
            String typeName;
            boolean forceIpIncluded = false;
            // Type label: with no services, the model name. Otherwise the non-DIAL service names
            // are joined by ", ", and the two receiver services are shown under localized names.
            if (device.getServices().isEmpty()) {
                typeName = device.getModelName();
            } else {
                typeName = null;
                for (DeviceService service : device.getServices()) {
                    if (service instanceof DIALService) {
                        //Skip DIAL services
                        String msg = "Skipping dial " + service;
                    } else {
                        String s = typeName != null ? typeName + ", " : "";
                        String serviceName = service.getServiceName();
                        if (service.getID().equals("WebReceiverService")) {
                            serviceName = activity.getString(StringResources.tv_web_browser_receiver_service_name);
                            forceIpIncluded = true;
                        } else if (service.getID().equals("TVAppReceiverService")) {
                            serviceName = activity.getString(StringResources.tv_app_receiver_service_name);
                            forceIpIncluded = true;
                        }
                        typeName = s + serviceName;
                    }
                }
            }
            // Receiver services leave the IP out. Otherwise the IP is appended in brackets, or
            // used alone when no name was found, as when every service is DIAL. Example: services
            // A and B at address X give "A, B (X)".
            if (!forceIpIncluded) {
                typeName = typeName != null ? typeName + " (" + device.getIpAddress() + ")" : device.getIpAddress();
            }
            deviceHolder.typeView.setText(typeName);
            String iconUrl = device.getIconURL();
            // Glide is used only while the activity is alive; otherwise the default icon is set
            // directly.
            if (UiUtils.isActivityAlive(activity)) {
                final RequestManager glide = Glide.with(activity);
                if (!TextUtils.isEmpty(iconUrl)) {
                    final RequestOptions centerCrop = new RequestOptions().centerCrop();
                    glide.load(iconUrl).
                            apply(centerCrop).
                            into(new DrawableImageViewTarget(deviceHolder.iconView) {
                                @Override
                                public void onLoadStarted(final Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                    if (position == deviceHolder.getAdapterPosition()) {
                                        loadDeviceIcon(device, deviceHolder, glide, false);
                                    } else {
                                        deviceHolder.iconView.post(() -> notifyItemChanged(position));
                                    }
                                }

                                @Override
                                public void onLoadFailed(final Drawable errorDrawable) {
                                    // A failed download falls back to the tinted default cast
                                    // icon.
                                    super.onLoadFailed(errorDrawable);
                                    applyIconResource(deviceHolder, DrawableResources2.ic_cast_black_32dp, true);
                                }

                                @Override
                                protected void setResource(final Drawable drawable) {
                                    // A loaded icon is applied only if the holder still shows the
                                    // position it was bound for.
                                    if (position == deviceHolder.getAdapterPosition()) {
                                        deviceHolder.iconView.setImageDrawable(drawable);
                                        deviceHolder.iconView.setImageAlpha(255);
                                        ImageViewCompat.setImageTintList(deviceHolder.iconView, null);
                                    } else {
                                        deviceHolder.iconView.post(() -> notifyItemChanged(position));
                                    }
                                }
                            });
                } else {
                    // No URL: clear any earlier Glide request on the recycled view before showing
                    // the local icon.
                    loadDeviceIcon(device, deviceHolder, glide, true);
                }
            } else {
                applyIconResource(deviceHolder, DrawableResources2.ic_cast_black_32dp, true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder toReturn = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        switch (viewType) {
            case 0:
                View view = inflater.inflate(ResourceLayouts.connect_dialog_device_missing_list_item, parent, false);
                toReturn = new MissingDeviceViewHolder(view);
                break;
            case 1:
                toReturn = new FooterViewHolder(inflater.inflate(ResourceLayouts.connect_dialog_troubleshooting_list_item, parent, false));
                break;
            case 2:
                View deviceView = inflater.inflate(ResourceLayouts.connect_dialog_device_item, parent, false);
                return new DeviceViewHolder(deviceView);
            default:
                AppSupport.logException(new Exception("Got unknown type " + viewType));
                break;
        }
        return toReturn;
    }

    /**
     * Help row for short lists: the arrow expands or collapses the extra text, and the support
     * link goes to the listener.
     */
    private class MissingDeviceViewHolder extends RecyclerView.ViewHolder {

        public MissingDeviceViewHolder(View view) {
            super(view);

            final ImageView expandHelp = view.findViewById(ViewIds.expandHelp);
            final View moreInfo = view.findViewById(ViewIds.missingDeviceMoreInfo);
            View contactSupport = view.findViewById(ViewIds.missing_device_contact_support);
            expandHelp.setOnClickListener(v -> {
                if (moreInfo.getVisibility() == View.VISIBLE) {
                    moreInfo.setVisibility(View.GONE);
                    expandHelp.setImageResource(DrawableResources2.ic_keyboard_arrow_down_black_24dp);
                } else {
                    moreInfo.setVisibility(View.VISIBLE);
                    expandHelp.setImageResource(DrawableResources2.ic_keyboard_arrow_up_black_24dp);
                }
            });
            contactSupport.setOnClickListener(v -> listener.onContactSupport());
        }
    }
    /**
     * Implemented in ConnectDialogHelper.showConnectDialog; onDeviceSelected comes from
     * DeviceSelectedListener.
     */
    protected interface DeviceListListener extends ConnectDialogHelper.DeviceSelectedListener {
        void onRescan();

        void onContactSupport();

        void onTroubleshoot();
    }
}
