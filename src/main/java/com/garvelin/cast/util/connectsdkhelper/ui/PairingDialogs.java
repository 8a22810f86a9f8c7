/*
 * Builds pairing-related dialogs for one ConnectableDevice, which is held together with its
 * activity. showMessageDialog resolves a string resource and passes it to showPairingDialog. That
 * dialog shows the message above a numeric input and, on OK, sends the trimmed entry as the
 * pairing key to every service of the device. showTitledDialog builds a light-themed title and
 * message dialog with a done button. All three return the result of create() without calling
 * show(), so displaying the dialog is left to the caller.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;

import java.util.Collection;

import unnamed.AppDialog;
import unnamed.ColorResolver;
import unnamed.ColorValues;
import unnamed.DialogAction;
import unnamed.DialogTheme;
import unnamed.StringResources;

public class PairingDialogs {
    Activity activity;
    ConnectableDevice device;

    public PairingDialogs(Activity pairingActivity, ConnectableDevice connectableDevice) {
        activity = pairingActivity;
        device = connectableDevice;
    }

    public Dialog showMessageDialog(int messageId) {
        return showPairingDialog(activity.getString(messageId));
    }

    /**
     * Passes resource ids straight to the builder. No button listener is set, so the done button
     * does only what AppDialog does by default.
     */
    public Dialog showTitledDialog(int titleId, int messageId) {
        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);

        builder.setTitle(titleId);
        builder.setTheme(DialogTheme.LIGHT);
        builder.setMessage(messageId);
        builder.setPositiveButton(StringResources.done_dialog_button);

        return builder.create();
    }

    public Dialog showPairingDialog(final String message) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        // The cast relies on the root of the framework's simple_list_item_1 layout being a single
        // TextView.
        TextView showMessage = (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        showMessage.setText(message);
        showMessage.setTextColor(ColorResolver.getColor(activity, ColorValues.black_87_percent));
        linearLayout.addView(showMessage);
        final EditText input = new EditText(activity);
        input.setTextColor(ColorResolver.getColor(activity, ColorValues.black_54_percent));
        // A number input type brings up a numeric keyboard, so the key is entered as digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        linearLayout.addView(input);

        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
        builder.setCustomView(linearLayout, false);
        builder.setPositiveButton(android.R.string.ok);
        builder.setPositiveListener(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                // No validation is done: whatever the field holds after trimming is sent,
                // including an empty entry.
                String value = input.getText().toString().trim();

                Collection<DeviceService> services = device.getServices();
                // Every service on the device receives the same key, whichever service asked for
                // pairing.
                for (DeviceService service : services) {
                    service.sendPairingKey(value);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel);
        builder.setNegativeListener(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog dialog, DialogAction which) {
                // Uses cancel() rather than dismiss(), so a cancel listener the caller sets on the
                // returned Dialog also runs.
                dialog.cancel();
            }
        });

        return builder.create();
    }
}
