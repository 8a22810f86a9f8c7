/*
 * Binds a list of DeviceItem entries to rows holding a checkbox, a title, a description, an icon
 * and an optional add-IP button. Tapping a row toggles its checkbox. A checkbox change that
 * differs from the item's stored selection goes to the PlaybackController singleton, obtained
 * through the activity's Application cast to PlaybackControl. The add-IP button opens
 * ConnectDialogHelper's dialog for the row's item. Both handlers look up the item by adapter
 * position at click time and do nothing while the row has no position.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.control.DeviceItem;

import java.util.List;

import unnamed.ResourceLayouts;
import unnamed.ViewIds;

public class DeviceListAdapter2 extends RecyclerView.Adapter<DeviceListAdapter2.DeviceViewHolder> {
    /**
     * The caller's list is kept by reference, so changes the caller makes appear only after the
     * adapter is notified of them.
     */
    private final List<DeviceItem> devices;
    private final Activity activity;

    public DeviceListAdapter2(Activity activity, List<DeviceItem> objects) {
        devices = objects;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceItem currentItem = devices.get(position);
        holder.deviceTitle.setText(currentItem.getTitle());
        holder.deviceDescription.setText(currentItem.getDescription());
        // setChecked fires the checkbox listener whenever the value changes. Because the bound
        // value equals item.isSelected(), the listener's comparison keeps rebinding from calling
        // the controller.
        holder.selectedCheckBox.setChecked(currentItem.isSelected());
        holder.deviceImage.setImageResource(currentItem.getImageResId());
        // The add-IP button is removed from the layout (gone) unless the item asks for it.
        UiUtils.setVisibleOrGone(currentItem.isAddIpVisible(), new View[]{holder.addIpButton});

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets RecyclerView layout
        // params while RecyclerView still adds the view itself.
        View v = activity.getLayoutInflater().inflate(ResourceLayouts.connect_dialog_configuration_item, parent, false);
        return new DeviceViewHolder(v);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox selectedCheckBox;
        private final TextView deviceTitle;
        private final TextView deviceDescription;
        private final ImageView deviceImage;
        private final Button addIpButton;


        public DeviceViewHolder(View v) {
            super(v);
            selectedCheckBox = (CheckBox) v.findViewById(ViewIds.device_selected);
            deviceImage = (ImageView) v.findViewById(ViewIds.device_image);
            deviceTitle = (TextView) v.findViewById(ViewIds.device_title);
            deviceDescription = (TextView) v.findViewById(ViewIds.device_description);

            addIpButton = (Button) v.findViewById(ViewIds.device_add_ip);
            addIpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A row being removed or not yet laid out reports NO_POSITION; indexing the
                    // list with it would throw.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    DeviceItem item = devices.get(position);
                    ConnectDialogHelper.showAddIpDialog(item, activity);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling goes through the checkbox listener below, so row taps and direct
                    // checkbox taps share one path to the controller.
                    selectedCheckBox.setChecked(!selectedCheckBox.isChecked());
                }
            });

            selectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    DeviceItem item = devices.get(position);
                    // Example: an item stored as selected and then unchecked gives b = false,
                    // which differs from true, so setServiceTypeEnabled(item, false) is called.
                    // Re-checking a value that matches the stored one calls nothing.
                    if (item.isSelected() != b) {
                        // The cast requires the activity's Application to implement
                        // PlaybackControl; otherwise a ClassCastException is thrown here.
                        PlaybackController.getInstance((PlaybackControl) activity.getApplication()).setServiceTypeEnabled(item, b);
                    }
                }
            });
        }
    }


}
