/*
 * Builds the cast connect dialog, which lists devices found by the controller's discovery manager,
 * and a configuration dialog that lists every DeviceItem protocol. Discovery callbacks push the
 * manager's whole device collection into a static PublishSubject. One static subscription
 * throttles that stream to at most one emission per 500 ms, drops DIAL devices, sorts the rest and
 * hands them to DeviceListAdapter on the UI thread. The subscription and the discovery listener
 * live from showing the connect dialog until it is dismissed, and starting updates again disposes
 * any earlier subscription. Taps in the list come back through DeviceListListener, which opens the
 * troubleshooter, the support form or the configuration dialog, or reports the chosen device.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.ContactUsDialog;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.control.DeviceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.widget.ProgressBar;

import unnamed.AppDialog;
import unnamed.ColorResolver;
import unnamed.ColorResources;
import unnamed.DialogAction;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import unnamed.ResourceLayouts;
import io.reactivex.subjects.PublishSubject;
import unnamed.StringResources;
import unnamed.ViewIds;

public class ConnectDialogHelper {

    /**
     * Receives the device the user tapped; the connect dialog is dismissed right after this
     * callback returns.
     */
    public interface DeviceSelectedListener {
        void onDeviceSelected(@NonNull ConnectableDevice device);
    }

    /**
     * Re-runs label updates after the configuration dialog closes, so the connect dialog shows the
     * newly enabled protocols.
     */
    public interface DialogRefresher {
        void refresh();
    }

    /**
     * Process-wide controller, fetched once when the class loads. It owns the discovery manager
     * and classifies devices as DIAL, TV app receiver or web receiver.
     */
    private static final PlaybackController controller = PlaybackController.getInstance((PlaybackControl) AppSupport.getHost());
    private static final String LOG_TAG = "i0";
    /**
     * Cleared by the first connect dialog that finds no devices. This makes the 5-second scanning
     * indicator run automatically only once per process; later dialogs show the rescan button.
     */
    private static boolean firstLaunch = true;
    /**
     * Carries whole device collections, not single changes. A PublishSubject replays nothing, so
     * only collections pushed after startDeviceUpdates subscribes reach the list.
     */
    private static PublishSubject<Collection<ConnectableDevice>> devicesSubject = PublishSubject.create();
    @Nullable
    private static Disposable scanSubscription;

    @SuppressWarnings("RedundantCast")
    public static Dialog showConfigurationDialog(final Activity activity, final DialogInterface.OnDismissListener dismissListener) {
        AppDialog.DialogBuilder configurationDialog = new AppDialog.DialogBuilder(activity);
        View content = activity.getLayoutInflater().inflate(ResourceLayouts.connect_dialog_configuration, null);
        configurationDialog.setView(content, false);
        configurationDialog.setOnDismissListener(dismissListener);
        configurationDialog.setPositiveButtonText(StringResources.done_dialog_button)
                .setPositiveButton(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(@NonNull AppDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        setupProtocolList(activity, (RecyclerView) content.findViewById(ViewIds.scan_configuration_device_list));
        try {
            if (UiUtils.isActivityAlive(activity)) {
                final AppDialog d = configurationDialog.show();
                // The flag is written only after a successful show, and showConnectDialog reads
                // it to stop reopening this dialog.
                AppPreferences.putBoolean(activity,
                        "pref_cast_conf_shown", true);
                return d;
            }
        } catch (AppDialog.DialogException e) {
            Log.w(LOG_TAG, e);
        }
        return null;
    }
    @SuppressWarnings("RedundantCast")
    public static Dialog showConnectDialog(final Activity activity,
                                    final DialogInterface.OnDismissListener dismissListener,
                                    final DeviceSelectedListener selectedListener) {
        AppSupport.logEvent("f_connectDialogPressed", null, null);
        AppDialog.DialogBuilder connectList = new AppDialog.DialogBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(ResourceLayouts.connect_dialog, null);
        connectList.setView(content, false);
        final AppDialog dialog = connectList.create();

        content.findViewById(ViewIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismissDialog(dialog);
            }
        });
        final ProgressBar scanningProgress = content.findViewById(ViewIds.scanning_progress);
        final View scanningLabel = content.findViewById(ViewIds.scanning_label);
        final View rescanButton = content.findViewById(ViewIds.rescan_button);

        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rescan restarts discovery and shows the scanning indicator for 5 seconds. The
                // indicator ends on that timer, not when discovery finishes.
                controller.restartDiscovery(true);
                runScanPhase(scanningProgress, scanningLabel, rescanButton);
            }
        });
        final DiscoveryManager discoveryManager =
                controller.getDiscoveryManager();
        // The timed scan phase runs only on the first dialog of the process, and only when nothing
        // has been found yet. Otherwise the rescan button shows at once.
        if (firstLaunch && discoveryManager.getAllDevices().isEmpty()) {
            firstLaunch = false;
            runScanPhase(scanningProgress, scanningLabel, rescanButton);
        } else {
            setScanningState(scanningProgress, scanningLabel, rescanButton, false);
        }

        // Only the protocol label is refreshed here; the device list keeps updating through the
        // subscription.
        final DialogRefresher refresher = new DialogRefresher() {
            @Override
            public void refresh() {
                updateProtocolLabel(activity, content);
            }
        };

        final DeviceListAdapter.DeviceListListener listListener = new DeviceListAdapter.DeviceListListener() {
            @Override
            public void onContactSupport() {
                SharedPreferences prefs = AppPreferences.getPrefs(activity);

                long currentTimeMillis = System.currentTimeMillis();

                // Opens the troubleshooter when its last recorded use is more than a week old,
                // otherwise the support form. A missing time reads as -1, which is always older
                // than a week ago, so the first tap opens the troubleshooter.
                if (prefs.getLong("connect_troubleshooter_use_time", -1) <
                        (currentTimeMillis - DateUtils.WEEK_IN_MILLIS)) {
                    onTroubleshoot();
                } else {
                    showScanFailedDialog(activity);
                }
            }

            @Override
            public void onRescan() {
                reopenDialogOnDismiss(activity, refresher);
            }

            @Override
            public void onDeviceSelected(ConnectableDevice device) {
                // The caller is notified before dismissal; dismissal then stops updates and
                // removes the discovery listener.
                selectedListener.onDeviceSelected(device);
                DialogUtils.dismissDialog(dialog);
            }

            @Override
            public void onTroubleshoot() {
                TroubleshooterDialogs.showStreamingDeviceQuestion(activity, refresher);
            }
        };

        final RecyclerView deviceList = content.findViewById(ViewIds.connect_dialog_device_list);
        final DiscoveryManagerListener deviceListener = new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                // Each add or remove resends the manager's whole current collection, and the
                // throttle collapses bursts of these.
                pushDevices(discoveryManager.getAllDevices().values());
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                //not implemented
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                pushDevices(discoveryManager.getAllDevices().values());
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
                //not implemented
            }
        };
        // Added before the dialog is shown. It must be removed on dismiss or on the failed-show
        // path below, or it would keep pushing into the shared subject.
        discoveryManager.addListener(deviceListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Tears down in order: stop list updates, forward to the caller's listener if
                // there is one, then detach from discovery.
                stopDeviceUpdates();
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialogInterface);
                }
                discoveryManager.removeListener(deviceListener);
            }
        });
        Collection<ConnectableDevice> devices = discoveryManager.getAllDevices().values();
        // Subscribe first, then push the current devices. The subject replays nothing, so a push
        // made before subscribing would be lost, and the list would stay empty until the next
        // discovery event.
        startDeviceUpdates(activity, deviceList, listListener);
        pushDevices(devices);
        updateProtocolLabel(activity, content);
        content.findViewById(ViewIds.change_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reopenDialogOnDismiss(activity, refresher);
            }
        });
        try {
            if (UiUtils.isActivityAlive(activity)) {
                dialog.show();
                SharedPreferences prefs = AppPreferences.getPrefs(activity);
                // If the configuration dialog has never been shown and getHostIntQ() is zero or
                // less, it opens on top of the connect dialog; closing it refreshes the protocol
                // label.
                if (!prefs.getBoolean("pref_cast_conf_shown", false) &&
                        controller.getHostIntQ() <= 0) {
                    reopenDialogOnDismiss(activity, refresher);
                }
                return dialog;
            }
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, e);
        }
        // Reached when the activity is gone or show threw. Clean up only if the dialog is not
        // showing, because a showing dialog cleans up through its dismiss listener.
        if (!dialog.isShowing()) {
            stopDeviceUpdates();
            discoveryManager.removeListener(deviceListener);
        }
        return null;
    }

    @NonNull
    private static String buildScanningMessage(Activity activity, String enabledProtocols) {
        return "Scanning for: " + enabledProtocols + "\r\n\r\n";
    }

    /**
     * Opens the support form with the subject prefix "Scan failed for" and a header naming the
     * enabled protocols, or "No protocol enabled" when none are. The form's validator expects no
     * email.
     */
    protected static void showScanFailedDialog(Activity activity) {
        CharSequence enabledProtocols = getEnabledProtocolNames();
        if (TextUtils.isEmpty(enabledProtocols)) {
            enabledProtocols = "No protocol enabled";
        }
        String headerText = buildScanningMessage(activity, enabledProtocols.toString());
        ContactUsDialog.ContactUsDialogBuilder dialogBuilder = new ContactUsDialog.ContactUsDialogBuilder(activity,
                new ContactUsDialog.ResponseValidator() {
                    @Override
                    public boolean isEmailExpected() {
                        return false;
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
        dialogBuilder.setRadioGroup1LabelRes(StringResources.what_streaming_device_question_label);
        dialogBuilder.setInputHintRes(StringResources.what_is_your_streaming_device_input_hint);
        dialogBuilder.setSubjectPrefix("Scan failed for");
        dialogBuilder.setHeaderText(headerText);
        dialogBuilder.show();
    }

    /**
     * Shows the enabled protocol names in the connect dialog. With none enabled, it shows a
     * warning string coloured white instead of white_87_percent.
     */
    public static void updateProtocolLabel(Activity activity, @NonNull View content) {
        TextView scanningProtocols = content.findViewById(ViewIds.scanning_protocols);
        CharSequence enabledProtocols = getEnabledProtocolNames();
        if (TextUtils.isEmpty(enabledProtocols)) {
            enabledProtocols = activity.getString(StringResources.no_streaming_devices_enabled_on_connect_dialog);
            scanningProtocols.setTextColor(ColorResolver.resolveColor(activity, ColorResources.white));
        } else {
            scanningProtocols.setTextColor(ColorResolver.resolveColor(activity, ColorResources.white_87_percent));
        }
        scanningProtocols.setText(enabledProtocols);
    }

    private static void setupProtocolList(final Activity activity, RecyclerView list) {
        // Uses every DeviceItem value, not only the enabled ones.
        List<DeviceItem> asList = Arrays.asList(DeviceItem.values());
        DeviceListAdapter2 adapter = new DeviceListAdapter2(activity, asList);
        list.setAdapter(adapter);
    }
    /**
     * Replaces any earlier subscription. throttleLatest emits the first collection at once, then
     * at most one per 500 ms window, keeping the newest; the true flag also emits a pending last
     * collection. Example: pushes at 0, 100 and 300 ms give updates at 0 and 500 ms, the second
     * carrying the 300 ms collection.
     */
    private static void startDeviceUpdates(final Activity activity, final RecyclerView deviceList, final DeviceListAdapter.DeviceListListener listener) {
        stopDeviceUpdates();
        scanSubscription = devicesSubject.throttleLatest(500, TimeUnit.MILLISECONDS, true)
                .subscribe(new Consumer<Collection<ConnectableDevice>>() {
                    @Override
                    public void accept(@NonNull Collection<ConnectableDevice> values) {
                        updateDeviceAdapter(activity, deviceList, values, listener);
                    }
                });
    }

    /**
     * Asks for a host name or IP and hands it to the given DeviceItem to look up. Empty input is
     * ignored, and input that fails isHostOrIp gets an error dialog. The text is read before
     * dismissing and is trimmed, so " host " is checked as "host".
     */
    static void showAddIpDialog(final DeviceItem item, final Activity activity) {
        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
        builder.setTitle(StringResources.add_ip_dialog_title)
                .setInput(StringResources.ip_address_input_hint,
                        0, false, new AppDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull AppDialog dialog, CharSequence input) {
                        //Not implemented
                    }
                });
        builder.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        builder.setPositiveButtonText(StringResources.add_ip_button_text)
                .setPositiveButton(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(@NonNull AppDialog dialog, @NonNull DialogAction which) {
                        Editable input = dialog.getInputField().getText();
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(input)) {
                            String ip = input.toString().trim();
                            if (HttpClientUtils.isHostOrIp(ip)) {
                                item.addByIp(ip);
                                Toast.makeText(activity, StringResources.searching_for_ip, Toast.LENGTH_LONG).show();
                            } else {
                                Log.w(LOG_TAG, "not an ip " + input);
                                DialogUtils.showErrorDialog(activity,
                                        StringResources.generic_error_dialog_title,
                                        StringResources.invalid_ip);

                            }
                        }
                    }
                });
        builder.setNegativeButtonText(StringResources.cancel_dialog_button)
                .setNegativeButton(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(@NonNull AppDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        if (UiUtils.isActivityAlive(activity)) {
            builder.show();
        }
    }

    /**
     * Scanning shows the progress bar and label and hides rescan; not scanning reverses all three.
     */
    protected static void setScanningState(ProgressBar scanningProgress, View scanningLabel, View rescanButton, boolean scanning) {
        if (scanning) {
            scanningProgress.setVisibility(View.VISIBLE);
            scanningLabel.setVisibility(View.VISIBLE);
            rescanButton.setVisibility(View.GONE);
        } else {
            scanningProgress.setVisibility(View.GONE);
            scanningLabel.setVisibility(View.GONE);
            rescanButton.setVisibility(View.VISIBLE);
        }
    }

    static void stopDeviceUpdates() {
        disposeScanSubscription();
    }
    /**
     * Runs on whichever thread emits the throttled value. It only filters and sorts here, and
     * posts the adapter change to the UI thread.
     */
    private static void updateDeviceAdapter(final Activity activity,
                                            final RecyclerView deviceList,
                                            final Collection<ConnectableDevice> aDevices,
                                            final DeviceListAdapter.DeviceListListener listener) {
        String notFilteredLogString = "Showing adapter unfiltered for " + aDevices.size() + " : " + aDevices;
        final List<ConnectableDevice> filteredDevices = new ArrayList<>();
        for (ConnectableDevice element : aDevices) {
            String connectedServiceNames = element.getConnectedServiceNames();
            Log.w(LOG_TAG, "Connected services for " + element.getFriendlyName() + " are " + connectedServiceNames);
            //Don't add DIAL devices
            if (!controller.isDial(element)) {
                filteredDevices.add(element);
            }
        }

        //Devices with a TV app receiver, then a web receiver, go last; the rest sort by connected services and name
        String logString = "Showing adapter filtered for " + filteredDevices.size() + " : " + filteredDevices;
        Collections.sort(filteredDevices, new Comparator<ConnectableDevice>() {
            @Override
            public int compare(ConnectableDevice o1, ConnectableDevice o2) {
                if (controller.isTvAppReceiver(o1) && !controller.isTvAppReceiver(o2)) {
                    return 1;
                } else if (controller.isTvAppReceiver(o2) && !controller.isTvAppReceiver(o1)) {
                    return -1;
                } else if (controller.isWebReceiver(o1) && !controller.isWebReceiver(o2)) {
                    return 1;
                } else if (controller.isWebReceiver(o2) && !controller.isWebReceiver(o1)) {
                    return -1;
                } else {
                    // On a tie, connected service names are compared as strings, then friendly
                    // names. A device with service names sorts before one without; two without, or
                    // a null friendly name on a tie, compare equal. Example: services "A" sort
                    // before "B" whatever the names.
                    String c1 = o1.getConnectedServiceNames();
                    String c2 = o2.getConnectedServiceNames();
                    if (c1 != null && c2 != null) {
                        int compareTo = c1.compareTo(c2);
                        if (compareTo != 0) {
                            return compareTo;
                        } else {
                            String c11 = o1.getFriendlyName();
                            String c21 = o2.getFriendlyName();
                            if (c11 != null && c21 != null) {
                                return c11.compareTo(c21);
                            }
                        }
                    } else {
                        if (c1 != null && c2 == null) {
                            return -1;
                        } else if (c2 != null && c1 == null) {
                            return 1;
                        }
                    }
                }
                return 0;
            }
        });

        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first update creates the adapter; later updates replace its list in place,
                // so the listener and view holders are kept.
                if (deviceList.getAdapter() != null) {
                    ((DeviceListAdapter) deviceList.getAdapter()).replaceDevices(filteredDevices);
                } else {
                    deviceList.setAdapter(new DeviceListAdapter(activity, filteredDevices, listener));
                }
            }
        });
    }

    /**
     * Opens the configuration dialog over the connect dialog; when it closes, the connect dialog
     * refreshes its protocol label.
     */
    private static void reopenDialogOnDismiss(final Activity activity, final DialogRefresher refresher) {
        final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                refresher.refresh();
            }
        };
        showConfigurationDialog(activity, onDismissListener);
    }

    private static void pushDevices(Collection<ConnectableDevice> devices) {
        devicesSubject.onNext(devices);
    }

    /**
     * Shows the scanning state for a fixed 5000 ms, then switches back to the rescan button
     * whatever discovery finds.
     */
    private static void runScanPhase(
            final ProgressBar scanningProgress,
            final View scanningLabel, final View rescanButton) {
        setScanningState(scanningProgress, scanningLabel, rescanButton, true);
        scanningProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScanningState(scanningProgress, scanningLabel, rescanButton, false);
            }
        }, 5000);
    }

    /**
     * The field is nulled only when it held a live subscription.
     */
    private static void disposeScanSubscription() {
        if (scanSubscription != null && !scanSubscription.isDisposed()) {
            scanSubscription.dispose();
            scanSubscription = null;
        }
    }

    /**
     * Joins enabled DeviceItem titles with ", ", then trims and drops the trailing comma. Titles A
     * and B give "A, B, ", then "A, B,", then "A, B". No enabled types gives an empty string,
     * which the callers replace with a fallback.
     */
    private static String getEnabledProtocolNames() {
        String toReturn = "";
        Collection<DeviceItem> devices = DeviceItem.getEnabledTypes();
        for (DeviceItem device : devices) {
            toReturn += device.getTitle() + ", ";
        }
        toReturn = toReturn.trim();
        if (toReturn.endsWith(",")) {
            toReturn = toReturn.substring(0, toReturn.length() - 1);
        }
        return toReturn;
    }

}
