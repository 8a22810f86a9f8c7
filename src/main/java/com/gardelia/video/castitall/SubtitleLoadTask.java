/*
 * Runs on the UI thread from loadSubtitlesThenPlay and decides how a subtitle joins playback. With
 * the skip flag it clears the media's subtitle info; with no subtitle URL it leaves that info as
 * is. Either way it goes straight to startPlaybackFlow. Otherwise it builds the servlet URL on the
 * IO scheduler and delivers it on the main thread to SubtitleLoadCallback. On any error it still
 * starts playback, without that subtitle.
 */
package com.gardelia.video.castitall;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.SubtitleServlet;

final class SubtitleLoadTask implements Runnable {
    final boolean skipSubtitles;
    final ExtraInfoMediaInfo media;
    final AppCompatActivity activity;
    final long position;
    final long limit;
    final boolean autoPlay;
    /**
     * subtitleUrl receives loadSubtitlesThenPlay's subtitles argument and is what the servlet URL
     * is built from; url is stored beside the result by SubtitleLoadCallback.
     */
    final String subtitleUrl;
    final String url;

    SubtitleLoadTask(boolean skipSubtitles, ExtraInfoMediaInfo media,
        AppCompatActivity activity, long position, long limit, boolean autoPlay,
        String subtitleUrl, String url) {
        this.skipSubtitles = skipSubtitles;
        this.media = media;
        this.activity = activity;
        this.position = position;
        this.limit = limit;
        this.autoPlay = autoPlay;
        this.subtitleUrl = subtitleUrl;
        this.url = url;
    }

    @Override
    public void run() {
        if (skipSubtitles) {
            media.setSubtitleInfo(null);
            PlaybackLauncher.startPlaybackFlow(
                activity,
                media,
                position,
                limit,
                autoPlay);
        } else if (TextUtils.isEmpty(subtitleUrl)) {
            //No subtitle to load
            PlaybackLauncher.startPlaybackFlow(
                activity,
                media,
                position,
                limit,
                autoPlay);
        } else {
            Callable<String> chooseSubtitle = new Callable<String>() {
                @Override
                public String call() {
                    return SubtitleServlet.getSubtitleUrl(subtitleUrl);
                }
            };
            SubtitleLoadCallback callback = new SubtitleLoadCallback(this);
            // The subscription goes to notifyPlayerEvent, which keeps it only when the activity is
            // an AdSupportedActivity.
            PlaybackLauncher.notifyPlayerEvent(Observable.fromCallable(chooseSubtitle)
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribeOn(IoScheduler.io())
                    .subscribe(callback, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            PlaybackLauncher.startPlaybackFlow(
                                activity,
                                media,
                                position,
                                limit,
                                autoPlay);
                        }
                    }), activity);
        }
    }
}
