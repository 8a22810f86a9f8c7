// Stand-in for com.google.android.exoplayer2.trackselection.TrackSelection of ExoPlayer
// (exoplayer-core), which is not on Maven Central: the track chosen from one group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public interface TrackSelection {
    Format getSelectedFormat();
}
