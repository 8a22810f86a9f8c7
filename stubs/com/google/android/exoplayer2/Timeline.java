// Stand-in for com.google.android.exoplayer2.Timeline of ExoPlayer (exoplayer-core), which is not on
// Maven Central: the structure of the media being played, passed to listeners.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
