/*
 * Handles answers to the smart-TV sub-question, which is opened from response 5 of the
 * streaming-device question. Responses 0 to 2 first make sure the matching device type
 * (GoogleCast, Roku, DLNA) is enabled. They then show an answer dialog whose back callback reopens
 * this same sub-question. Response 3 shows its answer unconditionally.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;

import com.garvelin.cast.util.connectsdkhelper.control.DeviceItem;

import unnamed.StringResources;

final class SmartTvQuestionListener implements TroubleshooterDialogs.AnswerListener {
    final Activity hostActivity;
    final ConnectDialogHelper.DialogRefresher refresher;

    SmartTvQuestionListener(Activity hostActivity, ConnectDialogHelper.DialogRefresher refresher) {
        this.hostActivity = hostActivity;
        this.refresher = refresher;
    }

    /**
     * Back on this sub-question goes up one level by opening the streaming-device question again,
     * whereas DeviceQuestionListener only dismisses.
     */
    @Override
    public void onClose(Dialog appDialog) {
        TroubleshooterDialogs.showStreamingDeviceQuestion(hostActivity, refresher);
    }

    @Override
    public void onSelect(Dialog appDialog, int troubleshooterResponse) {
        // Codes match the values in showSmartTvQuestion. A failed device check shows the
        // not-enabled error instead of the answer, and unknown codes do nothing.
        switch (troubleshooterResponse) {
            case 0: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.GoogleCast)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_google_cast_title, StringResources.troubleshooter_streaming_device_answer_google_cast_description, new SmartTvGoogleCastHandler(this, hostActivity));
                }
                break;
            }
            case 1: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.Roku)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_roku_title, StringResources.troubleshooter_streaming_device_answer_roku_description, new SmartTvRokuHandler(this, hostActivity));
                }
                break;
            }
            case 2: {
                if (TroubleshooterDialogs.isDeviceEnabled(hostActivity, refresher, DeviceItem.DLNA)) {
                    TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_dlna_title, StringResources.troubleshooter_streaming_device_answer_dlna_description, new SmartTvDlnaHandler(this, hostActivity));
                }
                break;
            }
            // The catch-all answer needs no particular device type, so it has no check.
            case 3: {
                TroubleshooterDialogs.showAnswerDialog(hostActivity, StringResources.troubleshooter_streaming_device_answer_other_title, StringResources.troubleshooter_streaming_device_answer_other_description, new SmartTvOtherHandler(this, hostActivity));
                break;
            }
        }
    }
}
