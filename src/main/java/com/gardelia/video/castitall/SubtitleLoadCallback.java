/*
 * Main-thread consumer of the servlet URL built by SubtitleLoadTask. It sets that URL and the
 * task's url on the media through the cast controller, then continues with startPlaybackFlow.
 */
package com.gardelia.video.castitall;

import io.reactivex.functions.Consumer;

class SubtitleLoadCallback implements Consumer<String> {
    final SubtitleLoadTask owner;
    SubtitleLoadCallback(SubtitleLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void accept(String subtitleResult) {
        PlaybackLauncher.castController.setSubtitleInfo(owner.activity, owner.media, subtitleResult, owner.url);
        PlaybackLauncher.startPlaybackFlow(
            owner.activity,
            owner.media,
            owner.position,
            owner.limit,
            owner.autoPlay);
    }
}
