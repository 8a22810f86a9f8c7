package com.gardelia.video.castitall;

import unnamed.ResultConsumer;

/**
 * Main-thread continuation: apply the resolved subtitle URL, then continue the playback flow.
 */
class SubtitleLoadCallback implements ResultConsumer<String> {
    final SubtitleLoadTask owner;
    SubtitleLoadCallback(SubtitleLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void accept(String subtitleResult) {
        PlaybackLauncher.castController.applySubtitle(owner.activity, owner.media, subtitleResult, owner.url);
        PlaybackLauncher.startPlaybackFlow(
            owner.activity,
            owner.media,
            owner.position,
            owner.limit,
            owner.autoPlay);
    }
}
