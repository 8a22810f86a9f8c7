/*
 * Back-button callback for the answer dialog SmartTvQuestionListener opens on response 3. It
 * reopens the smart-TV sub-question rather than the top-level one.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;

class SmartTvOtherHandler extends TroubleshooterDialogs.ActivityDialogCallback {
    final SmartTvQuestionListener owner;

    SmartTvOtherHandler(SmartTvQuestionListener owner, Activity hostActivity) {
        super(hostActivity);
        this.owner = owner;
    }

    @Override
    public void onDialog(Dialog createdDialog) {
        TroubleshooterDialogs.showSmartTvQuestion(owner.hostActivity, owner.refresher);
    }
}
