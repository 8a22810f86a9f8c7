// Stand-in for com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist of ExoPlayer
// (exoplayer-hls), which is not on Maven Central: the segments of a media playlist and the tags
// that say whether it still grows.
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {
    public static final int PLAYLIST_TYPE_UNKNOWN = 0;
    public static final int PLAYLIST_TYPE_VOD = 1;
    public static final int PLAYLIST_TYPE_EVENT = 2;

    /** From #EXT-X-PLAYLIST-TYPE. */
    public final int playlistType;
    /** From #EXT-X-MEDIA-SEQUENCE: the sequence number of the first segment. */
    public final long mediaSequence;
    /** From #EXT-X-TARGETDURATION, in microseconds. */
    public final long targetDurationUs;
    /** Whether #EXT-X-ENDLIST is present, i.e. no segment will be added. */
    public final boolean hasEndTag;
    public final List<Segment> segments;

    public HlsMediaPlaylist(int playlistType, long mediaSequence, long targetDurationUs, boolean hasEndTag, List<Segment> segments) {
        this.playlistType = playlistType;
        this.mediaSequence = mediaSequence;
        this.targetDurationUs = targetDurationUs;
        this.hasEndTag = hasEndTag;
        this.segments = segments;
    }

    public static final class Segment {
        public final String url;

        public Segment(String url) {
            this.url = url;
        }
    }
}
