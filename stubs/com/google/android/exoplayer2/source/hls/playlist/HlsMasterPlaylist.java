// Stand-in for com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist of ExoPlayer
// (exoplayer-hls), which is not on Maven Central: the variants (#EXT-X-STREAM-INF) and audio
// renditions (#EXT-X-MEDIA TYPE=AUDIO) of a master playlist.
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;

import com.google.android.exoplayer2.Format;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {
    public final List<Variant> variants;
    public final List<Rendition> audios;

    public HlsMasterPlaylist(List<Variant> variants, List<Rendition> audios) {
        this.variants = variants;
        this.audios = audios;
    }

    public static final class Variant {
        public final Uri url;
        public final Format format;

        public Variant(Uri url, Format format) {
            this.url = url;
            this.format = format;
        }
    }

    public static final class Rendition {
        /** Null when the rendition is carried inside the variants' own segments. */
        public final Uri url;

        public Rendition(Uri url) {
            this.url = url;
        }
    }
}
