// Stand-in for com.google.android.exoplayer2.source.MediaSource of ExoPlayer (exoplayer-core),
// which is not on Maven Central: the media a player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
