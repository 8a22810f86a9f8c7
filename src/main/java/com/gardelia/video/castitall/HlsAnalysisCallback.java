/*
 * Main-thread step after HlsAnalysisTask: it closes the analyzing dialog and resumes playback at
 * checkVideoAd with the values the task holds.
 */
package com.gardelia.video.castitall;

import com.garvelin.android.utils.DialogUtils;

class HlsAnalysisCallback implements Runnable {
    final HlsAnalysisTask owner;
    HlsAnalysisCallback(HlsAnalysisTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DialogUtils.dismissDialog(PlaybackLauncher.analyzingDialog);
        PlaybackLauncher.checkVideoAd(owner.activity,
            owner.media,
            owner.position,
            owner.limit,
            owner.autoPlay);
    }
}
