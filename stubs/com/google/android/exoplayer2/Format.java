// Stand-in for com.google.android.exoplayer2.Format of ExoPlayer (exoplayer-core), which is not on
// Maven Central: the bitrate, codecs and picture size of one variant of an HLS master playlist, and
// the language of an audio track.
package com.google.android.exoplayer2;

public final class Format {
    /** A value that the playlist did not give. */
    public static final int NO_VALUE = -1;

    public final int bitrate;
    public final String codecs;
    public final int width;
    public final int height;
    /** Null when not known. */
    public final String language;

    public Format(int bitrate, String codecs, int width, int height) {
        this.bitrate = bitrate;
        this.codecs = codecs;
        this.width = width;
        this.height = height;
        this.language = null;
    }
}
