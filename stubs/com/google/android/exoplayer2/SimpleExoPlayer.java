// Stand-in for com.google.android.exoplayer2.SimpleExoPlayer of ExoPlayer (exoplayer-core), which
// is not on Maven Central. No player engine is here: it decodes nothing. Prepared with a source it
// is ready, and its position moves on with real time while it plays; it ends at the duration the
// platform's MediaMetadataRetriever reports for a progressive source (HLS and DASH, and sources the
// platform can't read, play on with no end). It reports state changes to its listeners.
package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** Where it was at sinceMs. */
    private long positionMs;
    private long sinceMs;
    /** -1 while unknown. */
    private long durationMs = -1;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        positionMs = 0;
        sinceMs = System.currentTimeMillis();
        durationMs = mediaSource instanceof ExtractorMediaSource ? durationOf(((ExtractorMediaSource) mediaSource).uri) : -1;
        setPlaybackState(STATE_BUFFERING);
        setPlaybackState(STATE_READY);
    }

    private static long durationOf(Uri uri) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            if ("file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException | IOException e) {
            return -1;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            sinceMs = System.currentTimeMillis();
            this.playWhenReady = playWhenReady;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Ended once playing has reached the duration. */
    public int getPlaybackState() {
        if (playbackState == STATE_READY && durationMs >= 0 && getCurrentPosition() >= durationMs) {
            setPlaybackState(STATE_ENDED);
        }
        return playbackState;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        sinceMs = System.currentTimeMillis();
        for (Player.EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    /** The last seek or start, moved on by the time played since, up to the duration. */
    public long getCurrentPosition() {
        long position = positionMs + (playbackState == STATE_READY && playWhenReady ? System.currentTimeMillis() - sinceMs : 0);
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    public TrackGroupArray getCurrentTrackGroups() {
        return TrackGroupArray.EMPTY;
    }

    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            positionMs = getCurrentPosition();
            sinceMs = System.currentTimeMillis();
            playbackState = state;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
