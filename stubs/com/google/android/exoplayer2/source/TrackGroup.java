// Stand-in for com.google.android.exoplayer2.source.TrackGroup of ExoPlayer (exoplayer-core), which
// is not on Maven Central: the formats of one group of interchangeable tracks.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
