// Stand-in for com.google.android.exoplayer2.ExoPlaybackException of ExoPlayer (exoplayer-core),
// which is not on Maven Central: the error a player reports to its listeners.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
