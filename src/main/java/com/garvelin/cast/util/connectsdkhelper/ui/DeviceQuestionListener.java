/*
 * Reacts to the user's pick in the streaming-device question that
 * TroubleshooterDialogs.showStreamingDeviceQuestion builds. Each response code is paired with a
 * device type check. When the check passes, an answer dialog opens with title and description
 * string resources and a per-device handler as its back callback. Those handlers read hostActivity
 * and refresher straight from this listener so they can reopen the same question, so the two
 * fields are shared with them. Response 5 leads to the smart-TV sub-question instead of an answer.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.cast.util.connectsdkhelper.control.DeviceItem;

import unnamed.StringResources;

final class DeviceQuestionListener implements TroubleshooterDialogs.AnswerListener {
    /**
     * Activity that every dialog in this flow is built on; the answer handlers reach it through
     * their owner field.
     */
    final Activity hostActivity;
    /**
     * Passed to each device check so a refresh can be requested when a missing type gets enabled,
     * and reused whenever the question is shown again.
     */
    final ConnectDialogHelper.DialogRefresher refresher;

    DeviceQuestionListener(Activity hostActivity, ConnectDialogHelper.DialogRefresher troubleshootingDialogRefresher) {
        this.hostActivity = hostActivity;
        this.refresher = troubleshootingDialogRefresher;
    }

    /**
     * Called by the question dialog's back button; at this top level there is no earlier question,
     * so going back only dismisses the dialog.
     */
    @Override
    public void onClose(Dialog appDialog) {
        DialogUtils.dismissDialog(appDialog);
    }

    @Override
    public void onSelect(Dialog appDialog, int troubleshooterResponse) {
        // Codes are the map values set in showStreamingDeviceQuestion, so the list order there
        // does not affect which case runs; a code with no case, such as 13, does nothing.
        switch (troubleshooterResponse) {
            // When the required type is off, isDeviceEnabled enables it and shows its own error
            // instead, so no answer dialog opens; e.g. picking 0 with GoogleCast disabled enables
            // GoogleCast and returns false.
            case 0: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.GoogleCast)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_google_cast_title, StringResources.troubleshooter_streaming_device_answer_google_cast_description, new GoogleCastAnswerHandler(this, hostActivity));
                }
                break;
            }
            // The Xbox, Samsung, Anycast and other-DLNA answers all depend on the DLNA type being
            // enabled.
            case 1: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.DLNA)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_xbox_title, StringResources.troubleshooter_streaming_device_answer_xbox_description, new XboxAnswerHandler(this, hostActivity));
                }
                break;
            }
            case 2: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.DLNA)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_samsung_title, StringResources.troubleshooter_streaming_device_answer_samsung_description, new SamsungAnswerHandler(this, hostActivity));
                }
                break;
            }
            case 3: {
                // Passes if any of DLNA, NetCastTV or WebOSTV is enabled; DLNA, as the display
                // argument, is the type enabled and named in the error when none is. Case 12 uses
                // the same check.
                if (TroubleshooterDialogs.isAnyDeviceEnabled(hostActivity, refresher, DeviceItem.DLNA, DeviceItem.DLNA, DeviceItem.NetCastTV, DeviceItem.WebOSTV)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_lg_title, StringResources.troubleshooter_streaming_device_answer_lg_description, new LgAnswerHandler(this, hostActivity));
                }
                break;
            }
            case 4: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.Roku)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_roku_title, StringResources.troubleshooter_streaming_device_answer_roku_description, new RokuAnswerHandler(this, hostActivity));
                }
                break;
            }
            case 5: {
                // No device check here; the sub-question offers Google Cast, Roku, DLNA and other,
                // and SmartTvQuestionListener checks the matching type.
                TroubleshooterDialogs.showSmartTvQuestion(hostActivity, refresher);
                break;
            }
            case 6: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.DLNA)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_anycast_title, StringResources.troubleshooter_streaming_device_answer_anycast_description, new AnycastAnswerHandler(this, hostActivity));
                }
                break;
            }
            case 7: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.DLNA)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_anycast_title, StringResources.troubleshooter_streaming_device_answer_anycast_description, new OtherDlnaAnswerHandler(this, hostActivity));
                }
                break;
            }
            case 8: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.FireTV)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_fire_tv_title, StringResources.troubleshooter_streaming_device_answer_fire_tv_description, new FireTvAnswerHandler(this, hostActivity));
                }
                break;
            }
            case 9: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.AppleTV)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_apple_tv_title, StringResources.troubleshooter_streaming_device_answer_apple_tv_description, new AppleTvAnswerHandler(this, hostActivity));
                }
                break;
            }
            // The Ps and Vizio answers (codes 10 and 11) open without any device check, so they
            // never enable a type.
            case 10: {
                TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_ps_title, StringResources.troubleshooter_streaming_device_answer_ps_description, new PsAnswerHandler(this, hostActivity));
                break;
            }
            case 11:
                TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_vizio_title, StringResources.troubleshooter_streaming_device_answer_vizio_description, new VizioAnswerHandler(this, hostActivity));
                break;
            case 12:
                if (TroubleshooterDialogs.isAnyDeviceEnabled(hostActivity, refresher, DeviceItem.DLNA, DeviceItem.DLNA, DeviceItem.NetCastTV, DeviceItem.WebOSTV)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_vewd_title, StringResources.troubleshooter_streaming_device_answer_vewd_description, new VewdAnswerHandler(this, hostActivity));
                }
                break;
        }
    }
}
