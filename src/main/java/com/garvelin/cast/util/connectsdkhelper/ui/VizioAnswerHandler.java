/*
 * Back-button callback for the answer dialog DeviceQuestionListener opens on response 11. It
 * reopens the streaming-device question with the owner's activity and refresher.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;

class VizioAnswerHandler extends TroubleshooterDialogs.ActivityDialogCallback {
    final DeviceQuestionListener owner;

    VizioAnswerHandler(DeviceQuestionListener owner, Activity hostActivity) {
        super(hostActivity);
        this.owner = owner;
    }

    @Override
    public void onDialog(Dialog createdDialog) {
        TroubleshooterDialogs.showStreamingDeviceQuestion(owner.hostActivity, owner.refresher);
    }
}
