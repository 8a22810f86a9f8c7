// Stand-in for com.google.android.exoplayer2.DefaultLoadControl of ExoPlayer (exoplayer-core),
// which is not on Maven Central: the default buffering policy, passed to the player factory.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
