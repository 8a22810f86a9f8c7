// Stand-in for com.google.android.exoplayer2.SimpleExoPlayer of ExoPlayer (exoplayer-core), which
// is not on Maven Central. No player engine is here: this one decodes nothing and so never gets
// past buffering. It keeps what it is told (play when ready, position) and reports state changes
// to its listeners.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Nothing is loaded or decoded: the player stays buffering. */
    public void prepare(MediaSource mediaSource) {
        positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        for (Player.EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    /** Where the last seek put it: nothing plays, so it does not move on. */
    public long getCurrentPosition() {
        return positionMs;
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
            playbackState = state;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
