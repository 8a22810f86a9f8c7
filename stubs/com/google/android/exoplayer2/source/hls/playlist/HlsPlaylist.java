// Stand-in for com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist of ExoPlayer
// (exoplayer-hls), which is not on Maven Central: a parsed M3U8 playlist, master or media.
package com.google.android.exoplayer2.source.hls.playlist;

public abstract class HlsPlaylist {
}
