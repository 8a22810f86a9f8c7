/*
 * Callback for the subtitle chooser opened by SubtitleFetchTask. Both outcomes continue through
 * loadSubtitlesThenPlay with the position, limit and flag stored on the originating
 * PlaybackDecisionCallback.
 */
package com.gardelia.video.castitall;

import com.connectsdk.core.MediaInfo;

import unnamed.SubtitlesManager;

class SubtitleFetchListener implements SubtitlesManager.SubtitleCallback {
    final SubtitleFetchTask owner;
    SubtitleFetchListener(SubtitleFetchTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSubtitleSelected(String sUrl, String title, boolean noSubs) {
        // The chooser dialog is closed before the selection is passed on.
        SubtitlesManager.getInstance().closeDialog();
        SubtitleFetchTask subtask = owner;
        PlaybackDecisionCallback callback = subtask.owner;
        PlaybackLauncher.loadSubtitlesThenPlay(callback.activity, sUrl,
            title, noSubs,
            subtask.media,
            callback.position,
            callback.limit,
            callback.autoPlay);
    }

    @Override
    public void onSubtitleError(Throwable throwable) {
        SubtitleFetchTask subtask = owner;
        PlaybackDecisionCallback callback = subtask.owner;
        // On error no URL is passed and the skip flag is true, so SubtitleLoadTask clears the
        // subtitle info and plays without subtitles.
        PlaybackLauncher.loadSubtitlesThenPlay(callback.activity, null,
            null, true,
            subtask.media,
            callback.position,
            callback.limit,
            callback.autoPlay);
    }

    @Override
    public MediaInfo getMediaInfo() {
        return owner.media;
    }
}
