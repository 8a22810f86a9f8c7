/*
 * Receives, on the main thread, the result of playMedia's subtitle auto-select check and picks the
 * next step. It can load a subtitle found in recent browsing history, open the subtitle chooser,
 * or go straight to startPlaybackFlow. A false result means playMedia already started loading a
 * subtitle, so nothing happens here.
 */
package com.gardelia.video.castitall;

import androidx.appcompat.app.AppCompatActivity;

import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.UiUtils;

import java.util.List;

import unnamed.HistoryEntry;
import io.reactivex.functions.Consumer;

final class PlaybackDecisionCallback implements Consumer<Boolean> {
    final ExtraInfoMediaInfo media;
    final boolean dontUseSubtitles;
    final HistoryEntry firstEntry;
    final HistoryEntry secondEntry;
    final AppCompatActivity activity;
    final long position;
    final boolean autoPlay;
    final long limit;
    final List history;

    PlaybackDecisionCallback(ExtraInfoMediaInfo media, boolean dontUseSubtitles,
        HistoryEntry firstEntry, HistoryEntry secondEntry, AppCompatActivity activity,
        long position, boolean autoPlay, long limit, List history) {
        this.media = media;
        this.dontUseSubtitles = dontUseSubtitles;
        this.firstEntry = firstEntry;
        this.secondEntry = secondEntry;
        this.activity = activity;
        this.position = position;
        this.autoPlay = autoPlay;
        this.limit = limit;
        this.history = history;
    }
    @Override
    public void accept(Boolean shouldProceed) {
        // The first branch needs the newest history entry to be an http URL seen in the last two
        // minutes, while the second newest is absent or stale. That single fresh link is then
        // loaded without asking.
        if (shouldProceed) {
            if ((media.getType() != MediaInfo.MediaType.IMAGE) &&
                !dontUseSubtitles && PlaybackLauncher.castController.supportsSubtitles() &&
                firstEntry != null && PlaybackLauncher.isSubtitleFresh(firstEntry) &&
                firstEntry.getUrl().toLowerCase().startsWith("http")
                && (secondEntry == null || !PlaybackLauncher.isSubtitleFresh(secondEntry))) {
                PlaybackLauncher.loadSubtitles(
                    activity,
                    media,
                    position,
                    autoPlay,
                    limit,
                    firstEntry.getUrl());
            } else if ((media.getType() != MediaInfo.MediaType.IMAGE)
                && (AppSettings.getPromptSubtitles() ||
                    (!history.isEmpty() && !dontUseSubtitles)) &&
                    PlaybackLauncher.castController.supportsSubtitles() &&
                media.getSubtitleInfo() == null) {
                // The chooser is shown when the setting asks for it, or when history exists and
                // subtitles are allowed, and only if the media has no subtitle info yet; the
                // dialog is posted to the UI thread.
                ExtraInfoMediaInfo target = media;
                UiUtils.runOnUiThreadSafely(new SubtitleFetchTask(this, target));
            } else {
                PlaybackLauncher.startPlaybackFlow(
                    activity,
                    media, position,
                    limit, autoPlay);
            }
        }
    }
}
