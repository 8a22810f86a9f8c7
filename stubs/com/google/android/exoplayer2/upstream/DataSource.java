// Stand-in for com.google.android.exoplayer2.upstream.DataSource of ExoPlayer (exoplayer-core),
// which is not on Maven Central: only the factory type that media sources take.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
