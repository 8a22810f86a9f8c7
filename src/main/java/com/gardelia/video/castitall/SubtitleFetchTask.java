/*
 * UI-thread task that opens the subtitle chooser for the media; SubtitleFetchListener routes its
 * result back to the PlaybackDecisionCallback that posted it.
 */
package com.gardelia.video.castitall;

import unnamed.SubtitlesManager;

class SubtitleFetchTask implements Runnable {
    final PlaybackDecisionCallback owner;
    final ExtraInfoMediaInfo media;
    SubtitleFetchTask(PlaybackDecisionCallback owner,
            ExtraInfoMediaInfo media) {
        this.owner = owner;
        this.media = media;
    }

    @Override
    public void run() {
        SubtitlesManager chooser = SubtitlesManager.getInstance();
        chooser.showSubtitlesDialog(owner.activity,
            new SubtitleFetchListener(this),
            media);
    }
}
