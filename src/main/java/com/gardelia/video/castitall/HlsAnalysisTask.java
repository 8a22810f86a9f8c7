/*
 * Background step of the playback chain that probes an HLS playlist before casting.
 * PlaybackLauncher.analyzeHls runs it on the main executor. run resolves the media URL, sends it
 * through the local proxy if it is not already there, and stores the parsed analysis on the media.
 * For URLs on the HLS servlet it also points the media at the TS stream. Whether the probe
 * succeeds or throws IOException, notifyDone posts HlsAnalysisCallback to the UI thread so
 * playback goes on.
 */
package com.gardelia.video.castitall;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.UiUtils;

import java.io.IOException;

import unnamed.CastProxyConfig;
import unnamed.HlsPlaylistParser;
import unnamed.HlsServlet;

final class HlsAnalysisTask implements Runnable {
    final ExtraInfoMediaInfo media;
    final AppCompatActivity activity;
    final long position;
    final long limit;
    final boolean autoPlay;

    protected void notifyDone() {
        UiUtils.runOnUiThread(new HlsAnalysisCallback(this));
    }

    HlsAnalysisTask(ExtraInfoMediaInfo media, AppCompatActivity activity, long position, long limit, boolean checkLiveStream) {
        this.media = media;
        this.activity = activity;
        this.position = position;
        this.limit = limit;
        // autoPlay holds the checkLiveStream flag, which HlsAnalysisCallback passes on to
        // checkVideoAd.
        this.autoPlay = checkLiveStream;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("analyze");
        try {
            String url = media.getUrl();
            String mediaURL = CastItAllApplication.resolveMediaUrl(url);
            if (!mediaURL.startsWith(CastProxyConfig.getServerPlusPrefix())) {
                mediaURL = CastProxyConfig.makeServerProxyUrl(mediaURL, true, null);
            }
            HlsPlaylistParser.HlsAnalysis analysis = HlsPlaylistParser.analyze(mediaURL);
            media.setHlsAnalysis(analysis);
            if (url.startsWith(HlsServlet.getServerPlusPrefix())) {
                media.setUrl(HlsServlet.buildStreamTsUrl(mediaURL, analysis));
            }
            notifyDone();
        } catch (IOException e) {
            Log.w(PlaybackLauncher.logTag, e);
            notifyDone();
        } finally {
            DialogUtils.dismissDialog(PlaybackLauncher.analyzingDialog);
        }
    }
}
